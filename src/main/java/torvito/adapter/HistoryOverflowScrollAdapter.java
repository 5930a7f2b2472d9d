/*
 * Feeds a RecyclerView from a raw list, keeping only its Ad entries and wrapping each in a
 * HistoryPendingApp that pairs the ad with its SyncTable entry from an optional map and with a
 * recent-usage flag from AppUsageStateManager. getItemViewType picks a layout code from each
 * wrapped item's class. onCreateViewHolder inflates the matching layout and routes the tap view
 * and both ripple views back to this adapter, and onBindViewHolder lets the item bind itself into
 * its sub-holder. onClick turns a click into a Listener call, reading the view's tag as an adapter
 * position and its id as the action. The item list is filled once in the constructor and not
 * changed afterwards.
 */
package torvito.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import torvito.adapter.holder.HistoryOverflowScrollViewHolder;
import torvito.adapter.model.HistoryPendingApp;
import torvito.adapter.model.OfferHeader;
import torvito.adapter.model.OfferMore;
import torvito.backend.model.Ad;
import torvito.common.AppUsageStateManager;
import torvito.database.SyncTable;

import com.andexert.library.RippleView;
import com.moo.cash.athena.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryOverflowScrollAdapter extends RecyclerView.Adapter<HistoryOverflowScrollViewHolder>
    implements View.OnClickListener
{
  /**
   * Holds the HistoryPendingApp wrappers built in the constructor; view tags are read as indexes
   * into this list in onClick.
   */
  private List<Object> items = new ArrayList<>();
  private Listener listener;

  /**
   * Callbacks raised from onClick; onPendingAppAction receives action 1 for the open container and
   * 2 for the help container.
   */
  public interface Listener {
    void onPendingAppAction(HistoryPendingApp pendingApp, int action);
    void onOfferHeaderClick(OfferHeader offerHeader);
    void onOfferMoreClick(OfferMore offerMore);
  }

  /**
   * Delegates with a null pending map, so every HistoryPendingApp gets a null SyncTable entry.
   */
  public HistoryOverflowScrollAdapter(Context context, List response, Listener listener, boolean is_police) {
    this(context, response, listener, is_police, null);
  }

  /**
   * Non-Ad entries are dropped and a null response leaves the adapter empty. The pending entry is
   * looked up by the ad's app_id, so a missing key and a null map both give null. The third
   * HistoryPendingApp argument is always false here.
   */
  public HistoryOverflowScrollAdapter(Context context, List response, Listener listener,
                                      boolean isInstalled, Map<String, SyncTable> pendingMap) {
    if (response != null) {
      for (Object obj : response) {
        if (obj instanceof Ad) {
          Ad ad = (Ad) obj;
          SyncTable pending = pendingMap != null ? pendingMap.get(ad.app_id) : null;
          final AppUsageStateManager appUsageStateManager = new AppUsageStateManager(context);
          // The usage flag comes from hasUsedRecently with the ad's app_id and timestamp, computed
          // once per ad here, so rebinding does not recompute it.
          items.add(new HistoryPendingApp(ad, pending, false,
              appUsageStateManager.hasUsedRecently(ad.app_id, ad.timestamp)));
        }
      }
    }
    this.listener = listener;
  }

  @Override
  public void onBindViewHolder(HistoryOverflowScrollViewHolder holder, int position) {
    // getItem returns null for a position at or past the end, so binding such a position does
    // nothing.
    Object item = getItem(position);
    if (item == null) {
      return;
    }

    // Only PENDING_APP and TYPE_MORE are bound; any other type leaves the holder as inflated.
    int viewType = getItemViewType(position);
    if (viewType == PENDING_APP) {
      ((HistoryPendingApp) item).bind(holder.pendingAppHolder, position);
    } else if (viewType == TYPE_MORE) {
      ((OfferMore) item).bind(holder.moreHolder, position);
    }
  }

  @Override
  public HistoryOverflowScrollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Stays 0 for any view type other than the two constants.
    int layoutId = 0;
    if (viewType == PENDING_APP) {
      layoutId = R.layout.layout_history_pending_app;
    } else if (viewType == TYPE_MORE) {
      layoutId = R.layout.layout_offer_more;
    }
    View view = LayoutInflater.from(parent.getContext())
        .inflate(layoutId, parent, false);

    // The same holder type is used for both layouts, so each listener below is attached only when
    // the corresponding view field is non-null.
    HistoryOverflowScrollViewHolder holder = new HistoryOverflowScrollViewHolder(view);

    // setup click listener
    if (holder.moreHolder.tap != null) {
      holder.moreHolder.tap.setOnClickListener(this);
    }

    // setup rippleview click action
    if (holder.pendingAppHolder.openRipple != null) {
      // onClick receives the RippleView itself once the ripple completes, so that view's id must
      // be open_container and its tag a position for the callback to fire.
      holder.pendingAppHolder.openRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener(){
        @Override
        public void onComplete(RippleView rippleView) {
          onClick(rippleView);
        }
      });
    }
    if (holder.pendingAppHolder.helpRipple != null) {
      // Same routing as the open ripple; here the view's id must be help_container.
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
   * Only the upper bound is checked: with 3 items, position 3 or more gives null.
   */
  public Object getItem(int position) {
    int size = items.size();
    return size > 0 && position < size ? items.get(position) : null;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public static final int PENDING_APP = 1;
  public static final int TYPE_MORE = 3;

  @Override
  public int getItemViewType(int position) {
    // The base adapter's type (0 by default) is kept for a null item or an unrecognised class.
    int viewType = super.getItemViewType(position);
    Object item = getItem(position);
    if (item == null) {
      return viewType;
    }

    if (item instanceof HistoryPendingApp) {
      viewType = PENDING_APP;
    } else if (item instanceof OfferMore) {
      viewType = TYPE_MORE;
    }
    return viewType;
  }

  @Override
  public void onClick(View view) {
    // Clicks are ignored when there is no listener or the view carries no tag.
    if (listener == null) {
      return;
    }

    Object tag = view.getTag();
    if (tag == null) {
      return;
    }

    // The tag must be an Integer position; it is cast directly before the lookup.
    Object item = getItem((Integer) tag);
    switch (view.getId()) {
      case R.id.open_container:
        if (item instanceof HistoryPendingApp) {
          listener.onPendingAppAction((HistoryPendingApp) item, 1);
        }
        break;

      case R.id.help_container:
        if (item instanceof HistoryPendingApp) {
          listener.onPendingAppAction((HistoryPendingApp) item, 2);
        }
        break;

      // Tap clicks dispatch on the item's class: OfferHeader and OfferMore get their own
      // callbacks, and anything else is ignored.
      case R.id.tap:
        if (item instanceof OfferHeader) {
          listener.onOfferHeaderClick((OfferHeader) item);
        } else if (item instanceof OfferMore) {
          listener.onOfferMoreClick((OfferMore) item);
        }
        break;

      default:
        break;
    }
  }
}
