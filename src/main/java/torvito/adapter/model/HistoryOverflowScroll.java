package torvito.adapter.model;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import torvito.adapter.HistoryOverflowScrollAdapter;
import torvito.common.CustomLinearLayoutManager;
import torvito.database.SyncTable;

import com.moo.cash.athena.R;

import java.util.List;
import java.util.Map;

/**
 * Horizontal strip of pending apps in the history tab.
 */
public class HistoryOverflowScroll {

    private Context context;
    private List pending;
    private boolean showMore;
    private HistoryOverflowScrollAdapter.Listener listener;
    private Map<String, SyncTable> syncTables;
    private HistoryOverflowScrollAdapter adapter;

    public HistoryOverflowScroll(Context context, List pending, boolean showMore, HistoryOverflowScrollAdapter.Listener listener, Map<String, SyncTable> syncTables) {
        this.context = context;
        this.pending = pending;
        this.showMore = showMore;
        this.listener = listener;
        this.syncTables = syncTables;
    }

    /**
     * The strip's adapter is created on the first bind and reused afterwards.
     */
    public void bind(ViewHolder holder, int position) {
        if (adapter == null) {
            adapter = new HistoryOverflowScrollAdapter(context, pending, listener, showMore, syncTables);
        }
        if (holder.recycler != null) {
            holder.recycler.setLayoutManager(new CustomLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            holder.recycler.setAdapter(adapter);
            holder.recycler.setNestedScrollingEnabled(false);
        }
    }

    public static class ViewHolder {
        public RecyclerView recycler;

        public ViewHolder(View view) {
            recycler = view.findViewById(R.id.list);
        }
    }
}
