/*
 * Binds a partner card in one of two ways. A numeric type from 1 to 5 maps to a bundled drawable
 * and a matching section of the cached notice; an affiliate puts its remote image into a square
 * icon view. The coin icon is loaded from the stored profile with a bundled fallback, and the coin
 * badge shows only when a positive estimate is found. Each constructor sets one source, so an
 * affiliate card has type 0 and a typed card has no affiliate.
 */
package torvito.adapter.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.Affiliate;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;

import com.andexert.library.RippleView;
import com.moo.cash.athena.R;

/**
 * Classe per la gestione di:
 * 1- Card di visualizzazione trialpay
 * 2- Card di visualizzazione peanutlabs
 * 3- Card di visualizzazione adscend.
 * 4- Card di visualizzazione ironsrc.
 * 5- Card di visualizzazione pollfish.
 * Altrimenti card di un affiliato.
 */

public class OfferPartner {
    /**
     * Left at 0 by the affiliate constructor, which is what lets the affiliate branches be
     * reached.
     */
    private int type;
    private Affiliate affiliate;

    public OfferPartner(int type) {
        this.type = type;
    }

    public OfferPartner(Affiliate affiliate) {
        this.affiliate = affiliate;
    }

    public void bind(ViewHolder holder, int position) {
        if (holder.container != null) {
            // The position tag lets the click handler find this row.
            holder.container.setTag(position);
        }

        if (holder.icon != null) {
            holder.icon.setVisibility(View.VISIBLE);
            // The round icon is the default; only the affiliate branch swaps which of the two
            // views is visible.
            holder.iconSquare.setVisibility(View.GONE);
            // With a type outside 1 to 5 and no affiliate, the round icon stays visible with
            // nothing loaded into it.
            if (type == 1) {
                App.getPicasso().load(R.drawable.pt_trialpay).into(holder.icon);
            } else if (type == 2) {
                App.getPicasso().load(R.drawable.pt_peanutlabs).into(holder.icon);
            } else if (type == 3) {
                App.getPicasso().load(R.drawable.pt_adscend).into(holder.icon);
            } else if (type == 4) {
                App.getPicasso().load(R.drawable.pt_ironsrc).into(holder.icon);
            } else if (type == 5) {
                App.getPicasso().load(R.drawable.pt_pollfish).into(holder.icon);
            } else if (affiliate != null) {
                // Square icon
                holder.iconSquare.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
                App.getPicasso().load(affiliate.image).into(holder.iconSquare);
            }
        }

        if(holder.coinImage != null){
            // Placeholder and error both use the bundled coin image, so a missing or failing URL
            // still shows an icon; with no stored profile nothing is loaded.
            ProfileResponse profile = ProfileBackend.loadProfile();
            if(profile != null && profile.profile != null){
                App.getPicasso().load(profile.profile.coin_add_image)
                        .placeholder(R.drawable.img_coin_add)
                        .error(R.drawable.img_coin_add)
                        .into(holder.coinImage);
            }
        }

        NoticeResponse cacheNotice = NoticeBackend.getCachedNotice();
        if (cacheNotice != null && holder.coin != null) {
            // Made visible first, then hidden again unless a positive estimate is found; for
            // example, type 2 with estimate 0 leaves coin at 0 and hides it.
            holder.coinContainer.setVisibility(View.VISIBLE);
            int coin = 0;

            // Trialpay
            if (type == 1 && cacheNotice.trialpay.coin_estimate > 0) {
                coin = cacheNotice.trialpay.coin_estimate;
            }

            // peanutlabs
            else if (type == 2 && cacheNotice.peanutlab.coin_estimate > 0) {
                coin = cacheNotice.peanutlab.coin_estimate;
            }

            // adscend
            else if (type == 3 && cacheNotice.adscendmedia.coin_estimate > 0) {
                coin = cacheNotice.adscendmedia.coin_estimate;
            }

            // irsrc
            else if (type == 4 && cacheNotice.ironsource.coin_estimate > 0) {
                coin = cacheNotice.ironsource.coin_estimate;
            }

            // pollfish
            else if (type == 5 && cacheNotice.pollfish.coin_estimate > 0) {
                coin = cacheNotice.pollfish.coin_estimate;
            }

            // affiliate
            else if (affiliate != null) {
                holder.coinContainer.setVisibility(View.GONE);
            }

            if (coin > 0) {
                holder.coin.setText(String.valueOf(coin));
            } else {
                holder.coinContainer.setVisibility(View.GONE);
            }
        }
    }

    public Affiliate getAffiliate() {
        return affiliate;
    }

    public int getType() {
        return type;
    }

    public static class ViewHolder {
        public RippleView container;
        public ImageView icon;
        public ImageView iconSquare;
        public TextView coin;
        public View coinContainer;
        public ImageView coinImage;
        public View card;

        public ViewHolder(View v) {
            container = v.findViewById(R.id.offer_partner_container);
            icon = v.findViewById(R.id.icon);
            iconSquare = v.findViewById(R.id.icon_square);
            coin = v.findViewById(R.id.coin);
            coinContainer = v.findViewById(R.id.coin_container);
            coinImage = v.findViewById(R.id.coin_image);
            card = v.findViewById(R.id.card);
        }
    }
}
