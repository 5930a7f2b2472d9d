/*
 * Holds one gigs category and binds it to a category row: the title, an icon fitted to its view,
 * max_coin with US digit grouping, and the profile's add-coin image. The container is tagged with
 * its adapter position. getUrl and isPageOpen tell the caller where the category leads and whether
 * its open field is "page".
 */
package torvito.adapter.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import torvito.backend.ProfileBackend;
import torvito.backend.model.GigsCatResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;

import com.andexert.library.RippleView;
import com.moo.cash.athena.R;

import java.text.NumberFormat;
import java.util.Locale;

public class OfferGigsCategory {

    private final GigsCatResponse category;

    public OfferGigsCategory(GigsCatResponse category) {
        this.category = category;
    }

    public void bind(ViewHolder holder, int position) {
        if (holder.title != null) {
            holder.title.setText(category.title);
        }
        if (holder.icon != null) {
            // fit() scales the downloaded icon to the ImageView's measured size, so Picasso waits
            // until the view has been laid out.
            App.getPicasso().load(category.icon).fit().into(holder.icon);
        }
        if (holder.container != null) {
            holder.container.setTag(position);
        }

        if (holder.coinMax != null) {
            // For example, a max_coin of 2500 shows as "2,500" on any device locale.
            holder.coinMax.setText(NumberFormat.getNumberInstance(Locale.US).format(category.max_coin));
        }

        if (holder.coinImage != null) {
            ProfileResponse profileResponse = ProfileBackend.loadProfile();
            // Both the placeholder and the error image fall back to the add-coin drawable; with no
            // profile the image is not touched.
            if (profileResponse != null && profileResponse.profile != null) {
                App.getPicasso().load(profileResponse.profile.coin_add_image)
                        .placeholder(R.drawable.img_coin_add).error(R.drawable.img_coin_add)
                        .into(holder.coinImage);
            }
        }
    }

    public String getUrl() {
        return category.url;
    }

    public boolean isPageOpen() {
        return category.open != null && category.open.equals("page");
    }

    public static class ViewHolder {

        public RippleView container;
        public TextView title;
        public ImageView icon;
        public TextView coinMax;
        public ImageView coinImage;

        public ViewHolder(View view) {
            container = view.findViewById(R.id.gig_cat_container);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
            coinMax = view.findViewById(R.id.coin_max);
            coinImage = view.findViewById(R.id.coin_image);
        }
    }
}
