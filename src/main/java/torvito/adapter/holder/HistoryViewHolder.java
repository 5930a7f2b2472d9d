package torvito.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import torvito.adapter.model.HistoryCompletedApp;
import torvito.adapter.model.HistoryMore;
import torvito.adapter.model.HistoryOverflowScroll;
import torvito.adapter.model.HistoryPendingApp;
import torvito.adapter.model.OfferHeader;
import torvito.adapter.model.OfferOverflowScroll;

/**
 * One holder for every row type of HistoryAdapter. Each model's holder is built from the same
 * view, so only the views of the inflated layout are non-null.
 */
public class HistoryViewHolder extends RecyclerView.ViewHolder {
    public OfferHeader.ViewHolder headerHolder;
    public HistoryOverflowScroll.ViewHolder overflowScrollHolder;
    public HistoryCompletedApp.ViewHolder completedAppHolder;
    public HistoryPendingApp.ViewHolder pendingAppHolder;
    public OfferOverflowScroll.ViewHolder offerOverflowScrollHolder;
    public HistoryMore.ViewHolder moreHolder;

    public HistoryViewHolder(View view) {
        super(view);
        headerHolder = new OfferHeader.ViewHolder(view);
        overflowScrollHolder = new HistoryOverflowScroll.ViewHolder(view);
        completedAppHolder = new HistoryCompletedApp.ViewHolder(view);
        pendingAppHolder = new HistoryPendingApp.ViewHolder(view);
        offerOverflowScrollHolder = new OfferOverflowScroll.ViewHolder(view);
        moreHolder = new HistoryMore.ViewHolder(view);
    }
}
