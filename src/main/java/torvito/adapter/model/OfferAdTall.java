/*
 * Binds one ad to a tall offer row, filling the title, the coin text, the icon, the coin badge and
 * the double-bonus marker, with images loaded through the shared Picasso instance from App. The
 * constructor must run first because it initializes ResourcesUtil with the context, and bind later
 * uses ResourcesUtil for the options tint. bind keeps the last holder it filled, so
 * setLoadingVisible acts only after a bind and only on that holder. Any view missing from the
 * layout is skipped.
 */
package torvito.adapter.model;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import torvito.backend.ProfileBackend;
import torvito.backend.model.Ad;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;
import moo.locker.util.ResourcesUtil;

import com.andexert.library.RippleView;
import com.moo.cash.athena.R;

public class OfferAdTall {
    private Ad ad;
    private ViewHolder holder;

    public OfferAdTall(Context context, Ad ad) {
        ResourcesUtil.init(context);
        this.ad = ad;
    }

    public void bind(ViewHolder holder, int position) {
        // Kept so setLoadingVisible can reach this row's loading view later; a later bind with
        // another holder replaces it.
        this.holder = holder;
        if (holder.container != null) {
            // The tag is overwritten on each bind, so a recycled container never keeps an earlier
            // item's position.
            holder.container.setTag(position);
        }
        if (holder.icon != null) {
            // With a null or empty icon URL any pending load is cancelled and the image view is
            // cleared.
            if (this.ad.icon != null && !this.ad.icon.isEmpty())
                App.getPicasso().load(this.ad.icon).fit().into(holder.icon);
            else {
                App.getPicasso().cancelRequest(holder.icon);
                holder.icon.setImageDrawable(null);
            }
        }
        if (holder.title != null) {
            holder.title.setText(this.ad.title);
        }
        if (holder.coin != null) {
            holder.coin.setText(this.ad.coin);
        }

        if (holder.coinImage != null) {
            // A low-performance ad always shows the unknown-coin drawable and does not consult the
            // profile.
            if (this.ad.low_performance) {
                App.getPicasso().load(R.drawable.img_coin_unknown).into(holder.coinImage);
            } else {
                // Otherwise the profile's coin_image URL is loaded, and the add-coin drawable is
                // shown while it loads, if it fails, or when there is no profile.
                ProfileResponse profileResponse = ProfileBackend.loadProfile();
                if (profileResponse != null && profileResponse.profile != null) {
                    String img_url = profileResponse.profile.coin_image;
                    App.getPicasso().load(img_url).placeholder(R.drawable.img_coin_add).error(R.drawable.img_coin_add).into(holder.coinImage);
                } else {
                    App.getPicasso().load(R.drawable.img_coin_add).into(holder.coinImage);
                }
            }
        }

        if (holder.options != null) {
            // SRC_ATOP tints only the icon's opaque pixels grey, so its shape is kept.
            holder.options.setColorFilter(ResourcesUtil.getColor(R.color.text_grey), PorterDuff.Mode.SRC_ATOP);
            holder.options.setTag(position);
        }

        if (holder.doubleBonusIndicator != null) {
            // GONE rather than INVISIBLE, so a row without a double bonus reserves no space for
            // the marker.
            if (this.ad.double_bonus) {
                holder.doubleBonusIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.doubleBonusIndicator.setVisibility(View.GONE);
            }
        }
    }

    public static class ViewHolder {
        public RippleView container;
        public ImageView icon;
        public TextView title;
        public ImageView options;
        public ImageView coinImage;
        public TextView coin;
        public TextView doubleBonusIndicator;
        public View loading;
        public View card;

        /**
         * Any id missing from the layout leaves its field null, which bind and setLoadingVisible
         * both tolerate.
         */
        public ViewHolder(View view) {
            container = view.findViewById(R.id.offer_ad_container);
            icon = (ImageView) view.findViewById(R.id.icon);
            coinImage = (ImageView) view.findViewById(R.id.coin_image);
            title = (TextView) view.findViewById(R.id.title);
            coin = (TextView) view.findViewById(R.id.coin);
            options = (ImageView) view.findViewById(R.id.offer_ad_options);
            loading = view.findViewById(R.id.offer_ad_loading);
            doubleBonusIndicator = (TextView) view.findViewById(R.id.doble_bonus_indicator);
            card = view.findViewById(R.id.card);
        }
    }

    public void setLoadingVisible(boolean isVisible) {
        if (holder != null && holder.loading != null) {
            holder.loading.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public Ad getAd() {
        return ad;
    }
}
