/*
 * Turns a HistoryResponse into a flat list of row models for a RecyclerView, with one layout per
 * view type. setData stores the response and sync tables, then triggers a rebuild posted to the
 * main looper, so the list only changes there. Tab 1 lists each pending app as its own row; any
 * other tab shows a header with a horizontal scroll of pending apps, then the completed apps. Taps
 * arrive from ripple views through onClick or from the nested overflow adapter through its
 * Listener methods, and both paths end in Listener calls.
 */
package torvito.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import torvito.adapter.holder.HistoryViewHolder;
import torvito.adapter.model.HistoryCompletedApp;
import torvito.adapter.model.HistoryMore;
import torvito.adapter.model.HistoryOverflowScroll;
import torvito.adapter.model.HistoryPendingApp;
import torvito.adapter.model.OfferHeader;
import torvito.adapter.model.OfferMore;
import torvito.adapter.model.OfferOverflowScroll;
import torvito.backend.model.Ad;
import torvito.backend.model.HistoryResponse;
import torvito.common.AppUsageStateManager;
import torvito.core.Logger;
import torvito.database.SyncTable;
import torvito.util.Utils;

import com.andexert.library.RippleView;
import com.moo.cash.athena.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> implements View.OnClickListener, HistoryOverflowScrollAdapter.Listener {
    /**
     * Row models of mixed classes; getItemViewType maps each class to a view-type code.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Read during rebuild: 1 selects the pending-only list, any other value the grouped pending
     * and completed view.
     */
    private int tabType;
    /**
     * Latest data from setData; rebuildItems may replace its completed array.
     */
    private HistoryResponse response;
    /**
     * Sync records keyed by app id and looked up per pending ad; when null, rows get a null sync
     * table.
     */
    private Map<String, SyncTable> syncTables;
    private Listener listener;
    private Context context;

    public HistoryAdapter(Context context, Listener listener, int tab) {
        this.context = context;
        this.listener = listener;
        this.tabType = tab;
    }

    @Override
    public void onOfferHeaderClick(OfferHeader offerHeader) {
        if (listener != null) {
            listener.onOfferSelected(offerHeader.getType());
        }
    }

    @Override
    public void onPendingAppAction(HistoryPendingApp historyPendingApp, int type) {
        // Action 1 is the open button. Without usage access, an unopened ad sends the user to
        // usage access settings and stops there; otherwise a pending-coin ad reports completion
        // and any other reports an open. Action 2 is help, with the focus key
        // "focus_pending_coin", "" for apps needing no focus, or "focus_retention".
        if (listener != null) {
            if (type == 1) {
                Ad ad = historyPendingApp.getAd();
                if (!AppUsageStateManager.hasUsageAccess(this.context) && !ad.opened) {
                    AppUsageStateManager.openUsageAccessSettings(this.context);
                    return;
                }

                if (historyPendingApp.isPendingCoin()) {

                    listener.onAdCompleted(ad);
                } else {
                    listener.onAdOpened(ad);
                }
            } else if (type == 2) {
                if (historyPendingApp.isPendingCoin()) {
                    listener.onFocusAction("focus_pending_coin");
                } else if (historyPendingApp.needsNoFocus()) {
                    listener.onFocusAction("");
                } else {
                    listener.onFocusAction("focus_retention");
                }
            }
        }
    }

    @Override
    public void onOfferMoreClick(OfferMore offerMore) {
        if (listener != null) {
            listener.onOfferSelected(offerMore.getPosition());
        }
    }

    /**
     * Items are cleared at once but the view is told through a posted notify. The listener is
     * dropped so later clicks and rebuilds skip their callbacks.
     */
    public void destroy() {
        items.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
        listener = null;
    }

    /**
     * Callbacks to the hosting screen; every call site checks the listener for null first.
     */
    public interface Listener {
        void onOfferSelected(int type);

        void onAdCompleted(Ad ad);

        void onAdOpened(Ad ad);

        void onUnqualifiedApps(String pids);

        void onFocusAction(String focus);
    }

    /**
     * Returns null for an empty list or a position at or past the end, so onClick ignores stale
     * tags.
     */
    public Object getItem(int position) {
        int length = items.size();
        if (length > 0 && position < length) {
            return items.get(position);
        }

        return null;
    }

    /**
     * Codes are 1 header, 2 history overflow scroll, 3 completed app, 5 pending app, 7 offer
     * overflow scroll and 11 more row. Any other class falls back to the default type, for which
     * nothing is bound.
     */
    @Override
    public int getItemViewType(int position) {
        final Object item = items.get(position);
        if (item instanceof OfferHeader) {
            return 1;
        }

        if (item instanceof HistoryOverflowScroll) {
            return 2;
        } else if (item instanceof HistoryCompletedApp) {
            return 3;
        } else if (item instanceof HistoryPendingApp) {
            return 5;
        } else if (item instanceof OfferOverflowScroll) {
            return 7;
        } else if (item instanceof HistoryMore) {
            return 11;
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        final int type = getItemViewType(position);
        final Object item = items.get(position);
        if (type == 1) {
            ((OfferHeader) item).bind(holder.headerHolder, position);
        } else if (type == 2) {
            ((HistoryOverflowScroll) item).bind(holder.overflowScrollHolder, position);
        } else if (type == 3) {
            ((HistoryCompletedApp) item).bind(holder.completedAppHolder, position);
        } else if (type == 5) {
            ((HistoryPendingApp) item).bind(holder.pendingAppHolder, position);
        } else if (type == 7) {
            ((OfferOverflowScroll) item).bind(holder.offerOverflowScrollHolder, position);
        } else if (type == 11) {
            ((HistoryMore) item).bind(holder.moreHolder, position);
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = 0;
        // both overflow scroll types share one layout
        if (viewType == 1) {
            layout = R.layout.layout_history_header;
        } else if (viewType == 2) {
            layout = R.layout.layout_history_overflow_scroll;
        } else if (viewType == 3) {
            layout = R.layout.layout_history_complete_app;
        } else if (viewType == 5) {
            layout = R.layout.layout_history_pending_app;
        } else if (viewType == 7) {
            layout = R.layout.layout_history_overflow_scroll;
        } else if (viewType == 11) {
            layout = R.layout.layout_history_more;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        HistoryViewHolder holder = new HistoryViewHolder(view);

        // Every holder exposes all sub-holders, so each ripple is null-checked. Only ripples
        // present in this layout get a completion listener, which calls onClick after the ripple
        // animation ends.
        if (holder.headerHolder.container != null) {
            holder.headerHolder.container.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    onClick(rippleView);
                }
            });
        }

        if (holder.pendingAppHolder.openRipple != null) {
            holder.pendingAppHolder.openRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    onClick(rippleView);
                }
            });
        }

        if (holder.pendingAppHolder.helpRipple != null) {
            holder.pendingAppHolder.helpRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    onClick(rippleView);
                }
            });
        }

        return holder;
    }

    /**
     * Called on the main thread; the view is told at once, so no layout pass sees the old count.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Both fields are read inside the posted rebuild, so a second setData before it runs makes
     * both rebuilds use the newest values.
     */
    public void setData(HistoryResponse response, Map<String, SyncTable> syncTables) {
        this.response = response;
        this.syncTables = syncTables;
        rebuildItems();
    }

    @Override
    public void onClick(View view) {

        if (listener == null) {
            return;
        }

        // The view tag is cast to an int and used as an adapter position; untagged views are
        // ignored.
        Object tag = view.getTag();

        if (tag == null) {
            return;
        }

        Object item = getItem((int) tag);

        // The tap id opens the offer type of a header or more row. The spin and help_container ids
        // run help action 2 on a pending app, and open_container runs open action 1.
        switch (view.getId()) {
            case R.id.tap: {
                if (item instanceof OfferHeader) {
                    listener.onOfferSelected(((OfferHeader) item).getType());
                } else if (item instanceof HistoryMore) {
                    listener.onOfferSelected(((HistoryMore) item).getType());
                }
                break;
            }
            case R.id.spin:
            case R.id.help_container: {
                if (item instanceof HistoryPendingApp) {
                    onPendingAppAction((HistoryPendingApp) item, 2);
                }
                break;
            }
            case R.id.open_container: {
                if (item instanceof HistoryPendingApp) {
                    onPendingAppAction((HistoryPendingApp) item, 1);
                }
                break;
            }
        }
    }

    private void rebuildItems() {
        // All list changes run in one posted Runnable: the list is emptied and notified first,
        // then refilled and notified again at the end.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                notifyDataSetChanged();

                if (tabType == 1) {
                    if (response != null && response.pending != null && response.pending.length > 0) {

                        // In tab 1, pending ads are sorted newest first by timestamp. Each becomes
                        // a HistoryPendingApp unless it is a retention ad with a pid whose app is
                        // unavailable; then only its pid is kept.
                        List<Ad> sortAPP = new ArrayList<>();

                        for (Object ad : response.pending) {
                            if (ad instanceof Ad) {
                                sortAPP.add((Ad) ad);
                            }
                        }

                        Collections.sort(sortAPP, new Comparator<Ad>() {
                            @Override
                            public int compare(Ad lhs, Ad rhs) {
                                return rhs.timestamp - lhs.timestamp;
                            }
                        });
                        List<String> unqualifiedApps = new ArrayList<>();
                        for (Ad ad : sortAPP) {

                            SyncTable syncTable = null;

                            if (syncTables != null) {
                                syncTable = syncTables.get(ad.app_id);
                            }

                            // Unqualified ads get no row. For the others, recent use since the
                            // ad's timestamp is checked with a fresh AppUsageStateManager per ad.
                            if (ad.retention && ad.pid != null && !Utils.isAppAvailable(ad.app_id, ad.title)) {
                                unqualifiedApps.add(ad.pid);
                            } else {
                               AppUsageStateManager usageStateManager = new AppUsageStateManager(context);
                                items.add(new HistoryPendingApp(ad, syncTable, true, usageStateManager.hasUsedRecently(ad.app_id, ad.timestamp)));
                            }
                        }

                        // Pids are reported once per rebuild as one comma-joined string; for
                        // example, pids p1 and p2 give "p1,p2".
                        if (unqualifiedApps.size() > 0 && listener != null) {
                            Logger.log("unqualifiedApps:" + TextUtils.join(",", unqualifiedApps));
                            listener.onUnqualifiedApps(TextUtils.join(",", unqualifiedApps));
                        }
                    }
                } else {
                    // Other tabs split pending ads the same way into unqualified ads and visible
                    // history.
                    List<Ad> unqualifiedApps = new ArrayList<>();
                    if (response != null && response.pending != null && response.pending.length > 0) {
                        List<Object> hitories = new ArrayList<>();
                        for (Object ad : response.pending) {
                            if (ad instanceof Ad) {
                                Ad app = (Ad) ad;
                                if (app.retention && app.pid != null && !Utils.isAppAvailable(app.app_id, app.title)) {
                                    unqualifiedApps.add(app);
                                } else {
                                    hitories.add(app);
                                }
                            }
                        }
                        if (!hitories.isEmpty()) {

                            Collections.sort(hitories, new Comparator<Object>() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    long lhsTimeStamp = lhs instanceof Ad ? ((Ad) lhs).timestamp : 0;
                                    long rhsTimeStamp = rhs instanceof Ad ? ((Ad) rhs).timestamp : 0;
                                    return (int)(rhsTimeStamp - lhsTimeStamp);
                                }
                            });

                            // At most five pending entries are shown. With 7 sorted entries, the
                            // newest 5 fill the scroll and the header and scroll get isShowMore
                            // true; with 5 or fewer, all are shown with isShowMore false.
                            boolean isShowMore = hitories.size() > 5;

                            List visibleHistories = isShowMore ? hitories.subList(0,5): hitories;

                            if (!visibleHistories.isEmpty()) {
                                items.add(new OfferHeader(1, isShowMore));
                                items.add(new HistoryOverflowScroll(context, visibleHistories, isShowMore, HistoryAdapter.this, HistoryAdapter.this.syncTables));
                            }
                        }
                    }

                    // This runs only when a listener exists. The unqualified ads are appended to a
                    // copy of the completed array, and that copy replaces response.completed so
                    // they show in the completed section built below.
                    if (unqualifiedApps.size() > 0 && listener != null) {

                        List<String> ids = new ArrayList<>();

                        // unqualified apps are moved to the completed list
                        List<Object> completed = response.completed != null ? new ArrayList<>(Arrays.asList(response.completed)) : new ArrayList<>();
                        for (Ad ad: unqualifiedApps) {
                            completed.add(ad);
                            ids.add(ad.pid);
                        }

                        response.completed = completed.toArray(new Object[completed.size()]);

                        Logger.log("unqualifiedApps:" + TextUtils.join(",", ids));
                        listener.onUnqualifiedApps(TextUtils.join(",", ids));
                    }

                    // The completed section is a type-4 header, then every completed Ad wrapped as
                    // HistoryCompletedApp and sorted newest first; non-Ad entries are skipped.
                    if (response != null && response.completed != null && response.completed.length > 0) {
                        items.add(new OfferHeader(4));

                        List<Object> completed = new ArrayList<>();

                        for (Object ad : response.completed) {
                            if (ad instanceof Ad) {
                                Ad completedApp = (Ad) ad;
                                completed.add(new HistoryCompletedApp(completedApp));
                            }
                        }

                        Collections.sort(completed, new Comparator<Object>() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                long lhsTimeStamp = lhs instanceof HistoryCompletedApp ? ((HistoryCompletedApp) lhs).getAd().timestamp : 0;
                                long rhsTimeStamp = rhs instanceof HistoryCompletedApp ? ((HistoryCompletedApp) rhs).getAd().timestamp : 0;
                                return (int)(rhsTimeStamp - lhsTimeStamp);
                            }
                        });

                        items.addAll(completed);
                    }
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ids are positions, so an id names a slot rather than a particular row model.
     */
    @Override
    public long getItemId(int i) {
        return (long) i;
    }
}
