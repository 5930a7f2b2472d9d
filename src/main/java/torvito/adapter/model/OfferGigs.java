/*
 * Wraps one featured gigs response for a list row, showing its title, its max_coin reward with US
 * digit grouping, and the profile's add-coin image. bind fills only the views the row has. getUrl,
 * isPageOpen and isVideoOpen expose the target URL and how the gig is opened, as read from its
 * open field.
 */
package torvito.adapter.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import torvito.backend.ProfileBackend;
import torvito.backend.model.GigsFeaturedResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;

import com.andexert.library.RippleView;
import com.moo.cash.athena.R;

import java.text.NumberFormat;
import java.util.Locale;

public class OfferGigs {

    private GigsFeaturedResponse gigs;

    public OfferGigs(GigsFeaturedResponse gigs) {
        this.gigs = gigs;
    }

    public void bind(ViewHolder holder, int position) {
        if (holder.title != null) {
            holder.title.setText(gigs.title);
        }

        if (holder.coin != null) {
            // Locale.US fixes the grouping separator whatever the device locale, so a max_coin of
            // 12500 shows as "12,500".
            holder.coin.setText(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(gigs.max_coin)));
        }

        if (holder.container != null) {
            holder.container.setTag(position);
        }

        if (holder.coinImage != null) {
            ProfileResponse profileResponse = ProfileBackend.loadProfile();
            // With no profile loaded, the coin image is left untouched and keeps whatever it
            // already showed.
            if (profileResponse != null && profileResponse.profile != null) {
                App.getPicasso().load(profileResponse.profile.coin_add_image)
                        .placeholder(R.drawable.img_coin_add).error(R.drawable.img_coin_add)
                        .into(holder.coinImage);
            }
        }
    }

    public String getUrl() {
        return gigs.url;
    }

    public boolean isPageOpen() {
        // The null check comes first, so a missing open field counts as neither page nor video.
        return gigs.open != null && gigs.open.equals("page");
    }

    public boolean isVideoOpen() {
        return gigs.open != null && gigs.open.equals("video");
    }

    public static class ViewHolder {
        public RippleView container;
        public TextView title;
        private TextView coin;
        public ImageView coinImage;

        public ViewHolder(View view) {
            container = view.findViewById(R.id.gig_tasks_container);
            title = view.findViewById(R.id.title);
            coin = view.findViewById(R.id.coin);
            coinImage = view.findViewById(R.id.coin_image);
        }
    }
}
