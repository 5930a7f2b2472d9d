package torvito.adapter.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import torvito.backend.model.Ad;
import torvito.core.App;
import torvito.database.SyncTable;
import torvito.util.Utils;

import com.andexert.library.RippleView;
import com.moo.cash.athena.R;

/**
 * Row of an installed app still waiting for its reward. The full pending list shows it as a row;
 * the history tab's horizontal strip shows it as a fixed-width tile.
 */
public class HistoryPendingApp {

    private static final int TILE_WIDTH_DP = 160;

    private Ad ad;
    private SyncTable syncTable;
    private boolean fullList;
    private boolean usedRecently;

    /**
     * syncTable is the device's record of this app (null when none); usedRecently tells whether
     * the app ran in the foreground since its install.
     */
    public HistoryPendingApp(Ad ad, SyncTable syncTable, boolean fullList, boolean usedRecently) {
        this.ad = ad;
        this.syncTable = syncTable;
        this.fullList = fullList;
        this.usedRecently = usedRecently;
    }

    public void bind(ViewHolder holder, int position) {
        if (!fullList && holder.root.getLayoutParams() != null) {
            holder.root.getLayoutParams().width = Utils.dpToPx(TILE_WIDTH_DP);
        }
        if (holder.openRipple != null) {
            holder.openRipple.setTag(position);
        }
        if (holder.helpRipple != null) {
            holder.helpRipple.setTag(position);
        }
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
        if (holder.message != null) {
            // The device recorded the app as uninstalled (status 3), so it can't be opened.
            boolean removed = syncTable != null && syncTable.getStatus() == 3;
            holder.message.setVisibility(removed ? View.VISIBLE : View.GONE);
            holder.message.setText(R.string.package_not_found);
        }
    }

    public Ad getAd() {
        return ad;
    }

    /**
     * The reward is ready to be claimed through the ad's gem_url.
     */
    public boolean isPendingCoin() {
        return ad.gem_url != null && !ad.gem_url.isEmpty();
    }

    /**
     * An app used since its install needs no hint about what to do next.
     */
    public boolean needsNoFocus() {
        return usedRecently;
    }

    public static class ViewHolder {
        public View root;
        public RippleView openRipple;
        public RippleView helpRipple;
        public ImageView icon;
        public TextView title;
        public TextView coin;
        public TextView message;

        public ViewHolder(View view) {
            root = view;
            openRipple = view.findViewById(R.id.open_container);
            helpRipple = view.findViewById(R.id.help_container);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            coin = view.findViewById(R.id.coin);
            message = view.findViewById(R.id.message);
        }
    }
}
