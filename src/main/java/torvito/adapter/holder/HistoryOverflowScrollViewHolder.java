package torvito.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import torvito.adapter.model.HistoryPendingApp;
import torvito.adapter.model.OfferMore;

/**
 * Holder of HistoryOverflowScrollAdapter's tiles: a pending app or the more tile.
 */
public class HistoryOverflowScrollViewHolder extends RecyclerView.ViewHolder {
    public HistoryPendingApp.ViewHolder pendingAppHolder;
    public OfferMore.ViewHolder moreHolder;

    public HistoryOverflowScrollViewHolder(View view) {
        super(view);
        pendingAppHolder = new HistoryPendingApp.ViewHolder(view);
        moreHolder = new OfferMore.ViewHolder(view);
    }
}
