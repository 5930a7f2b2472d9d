package torvito.adapter.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import torvito.backend.model.Ad;
import torvito.core.App;

import com.moo.cash.athena.R;

/**
 * Row of an app whose install was completed and rewarded.
 */
public class HistoryCompletedApp {

    private Ad ad;

    public HistoryCompletedApp(Ad ad) {
        this.ad = ad;
    }

    public void bind(ViewHolder holder, int position) {
        if (holder.icon != null && ad.icon != null && !ad.icon.isEmpty()) {
            App.getPicasso().load(ad.icon).fit().into(holder.icon);
        } else if (holder.icon != null) {
            App.getPicasso().cancelRequest(holder.icon);
            holder.icon.setImageDrawable(null);
        }
        if (holder.title != null) {
            holder.title.setText(ad.title);
        }
        if (holder.coin != null) {
            holder.coin.setText(ad.coin);
        }
    }

    public Ad getAd() {
        return ad;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView coin;

        public ViewHolder(View view) {
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            coin = view.findViewById(R.id.coin);
        }
    }
}
