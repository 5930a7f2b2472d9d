/*
 * Shows one tab of the user's offer history in a swipe-to-refresh list, loads it off the main
 * thread, and handles the adapter's callbacks for opening, completing and rejecting offers.
 * reloadHistory starts the "profile_backend.get_history" task on the BackgroundWorker;
 * executeTaskInBackground fetches the notice, profile and history, looks up local sync rows and
 * stores the result in pendingHistory and pendingSyncMap; onTaskCompleted then either hands that
 * data to the adapter or shows the empty or error view. The pending fields and the scrolling flags
 * are shared between the worker and the UI, so they are read and written under a lock on the
 * fragment. Data that arrives while the user is scrolling is held back and applied when scrolling
 * stops.
 */
package torvito.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import torvito.activity.PendingActivity;
import torvito.activity.WebviewActivity;
import torvito.adapter.HistoryAdapter;
import torvito.backend.InstalledBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.Ad;
import torvito.backend.model.HistoryResponse;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.Response;
import torvito.common.CustomLinearLayoutManager;
import torvito.common.Update;
import torvito.core.App;
import torvito.core.BackgroundWorker;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.database.SyncTable;
import torvito.dialog.MooDialog;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.moo.cash.athena.R;
import com.onesignal.OneSignal;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the worker's task runner, the adapter's listener, the retry button's click handler and
 * the dialog's listener, so every result from those sources comes back through this one object.
 */
public class ProfileHistoryTabFragment extends Fragment implements BackgroundWorker.Callbacks, HistoryAdapter.Listener, View.OnClickListener, MooDialog.Listener {

  /**
   * Static, so setRefreshOnResume affects every instance. Only an instance with type -1 consumes
   * it, by clearing the list and forcing a reload in onResume.
   */
  private static boolean refreshOnResume = false;
  private View errorView;
  private TextView errorLabel;
  private Button retryButton;

  private RecyclerView recyclerView;
  private HistoryAdapter historyAdapter;
  private BackgroundWorker backgroundWorker;
  private SwipeRefreshLayout refreshLayout;

  private ProfileBackend profileBackend;
  /**
   * Set when reloadHistory runs before the adapter exists, so that onResume starts the load later.
   */
  private boolean pendingLoad;
  private int fragmentType;
  /**
   * True while the list is dragging or settling. onTaskCompleted checks it and does not replace
   * the adapter data in the middle of a scroll.
   */
  private boolean userScrolling;
  /**
   * Set to true after onTaskCompleted has applied the pending data, so that the idle-scroll
   * handler does not apply the same data again.
   */
  private boolean deferredUpdate;

  /**
   * Last history and sync rows fetched in the background. They stay here until the UI thread
   * applies them, and the idle-scroll handler clears them.
   */
  private HistoryResponse pendingHistory;
  private Map<String, SyncTable> pendingSyncMap;

  public ProfileHistoryTabFragment() {
  }

  /**
   * Always sets an arguments bundle, so onCreate can read it; a null bundle becomes an empty one.
   */
  public static ProfileHistoryTabFragment newInstance(Bundle args) {
    ProfileHistoryTabFragment fragment = new ProfileHistoryTabFragment();
    fragment.setArguments(args == null ? new Bundle() : args);
    return fragment;
  }

  @Override
  public void onAdCompleted(Ad ad) {
    // Does nothing unless the ad has a gem URL. Otherwise it claims the gem in the background and,
    // unless the "dialog_gem" preference is already true, shows the gem dialog.
    String url = ad != null ? ad.gem_url : null;
    if (url != null) {
      Bundle bundle = new Bundle();
      bundle.putString("gem_url", url);
      backgroundWorker.executeTask("profile_backend.update_gem", bundle, this);

      SharedPreferencesUtil userPref = new SharedPreferencesUtil(getContext());
      boolean isNewUser = userPref.getBoolean("dialog_gem", false);
      if (!isNewUser) {
        Bundle args = new Bundle();
        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
        // When the cached notice has the daily gem turned off, the dialog is told the gem is not
        // ready. With no cached notice the flag is left unset.
        if (noticeResponse != null && !noticeResponse.daily_gem.enable) {
          args.putBoolean("dialog_gem_ready", false);
        }
        args.putString("dialog_type", "dialog_gem");
        MooDialog dialog = MooDialog.newInstance(this, args);
        dialog.show(getActivity().getSupportFragmentManager(), "gem_dialog");
      }
    }
  }

  @Override
  public void onUnqualifiedApps(String prid) {
    Bundle bundle = new Bundle();
    bundle.putString("ad_pid", prid);
    backgroundWorker.executeTask("profile_backend.updatePostbackStatus", bundle, this);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.retry) {
      reloadHistory();
    }
  }

  @Override
  public void onOfferSelected(int type) {
    Intent intent = new Intent(getContext(), PendingActivity.class);
    intent.putExtra("type", type);
    startActivity(intent);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    // -1 is the default when the arguments have no "type". Several branches treat -1 differently
    // from other types, such as refresh on resume and where snackbars are shown.
    fragmentType = -1;
    if (bundle != null && bundle.containsKey("type")) {
      fragmentType = bundle.getInt("type");
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_history_tab, container, false);
    recyclerView = (RecyclerView) root.findViewById(R.id.recycle_view);
    // Keeps up to 20 off-screen rows bound, which lowers rebinding cost when scrolling back.
    recyclerView.setItemViewCacheSize(20);
    recyclerView.setDrawingCacheEnabled(true);
    recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

    errorView = root.findViewById(R.id.error);
    errorLabel = (TextView) root.findViewById(R.id.error_label);
    retryButton = (Button) root.findViewById(R.id.retry);

    historyAdapter = new HistoryAdapter(getContext(), this, fragmentType);
    recyclerView.setAdapter(historyAdapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          userScrolling = false;
          synchronized (ProfileHistoryTabFragment.this) {
            // Apply data that arrived while the list was scrolling, unless it was already applied.
            if (!deferredUpdate && pendingHistory != null && pendingSyncMap != null) {
              Logger.debug("onScrollStateChanged idle updated:");
              historyAdapter.setData(pendingHistory, pendingSyncMap);
            }
            deferredUpdate = false;
            pendingHistory = null;
            pendingSyncMap = null;
          }
        } else {
          userScrolling = true;
        }
      }
    });

    refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
    // The spinner starts on because the first load is expected to follow from onResume.
    refreshLayout.setRefreshing(true);
    refreshLayout.setColorSchemeResources(R.color.main_solid_color);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        reloadHistory();
      }
    });
    return root;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The layout manager and worker are set here rather than in onCreateView because the worker
    // needs the host activity.
    recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
    backgroundWorker = new BackgroundWorker(getActivity());
    // Reuses a ProfileBackend kept in the worker's data store under this key, so the same backend
    // survives when the fragment is recreated; a new one is stored only when the store has none.
    profileBackend = (ProfileBackend) backgroundWorker.getData("profile_backend.history");
    if (profileBackend == null) {
      profileBackend = new ProfileBackend(getContext());
      backgroundWorker.putData("profile_backend.history", profileBackend);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Lets the adapter release its own resources along with the fragment.
    if (historyAdapter != null) {
      historyAdapter.destroy();
    }
  }

  @Override
  public void onDestroyed() {
  }

  @Override
  public void onResume() {
    super.onResume();
    // The static flag is reset before reloading, so one call to setRefreshOnResume causes only one
    // refresh.
    if (refreshOnResume && fragmentType == -1) {
      refreshOnResume = false;
      historyAdapter.clearItems();
      pendingLoad = true;
    }
    // Type 1 reloads on every resume. Other types reload only if a load is pending, e.g. when
    // reloadHistory was called before the adapter existed.
    if (pendingLoad || fragmentType == 1) {
      reloadHistory();
    }
  }

  @Override
  public void onStart() {
    // The retry listener is attached only between onStart and onStop, so a retry cannot start a
    // load while the fragment is stopped.
    super.onStart();
    retryButton.setOnClickListener(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    retryButton.setOnClickListener(null);
  }

  @Override
  public Result executeTaskInBackground(String taskName, Bundle data) {
    // Returns a Result whose data is a Boolean "empty", which onTaskCompleted reads. The history
    // itself is passed through pendingHistory rather than through the Result.
    if (taskName.equals("profile_backend.get_history")) {
      // The cached notice is loaded first when missing. A failed notice fetch ends the task with
      // that failure before any history is requested.
      NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
      if (noticeResponse == null) {
        Result result = new NoticeBackend().fetchNotice();
        if (!result.isSuccess()) {
          return result;
        }
      }
      // The backend may not exist yet if the task runs before onActivityCreated has stored one.
      if (profileBackend == null) {
        profileBackend = new ProfileBackend(getContext());
        backgroundWorker.putData("profile_backend.history", profileBackend);
      }
      // A profile is fetched only when none is stored locally. Its failure is returned as the
      // task's result.
      if (ProfileBackend.loadProfile() == null) {
        Result result = profileBackend.fetchProfile(null);
        if (!result.isSuccess()) {
          return result;
        }
      }
      Result result = profileBackend.fetchHistory("offer");
      if (!result.isSuccess()) {
        return result;
      }
      boolean empty;
      // The first test is true only when both arrays exist and are empty. Example: pending null
      // and completed null gives false here, then the next block sets empty back to true because
      // there are no pending ads, and the completed loop adds nothing.
      HistoryResponse historyResponse = (HistoryResponse) result.getData();
      empty = historyResponse.pending != null && historyResponse.pending.length == 0 && historyResponse.completed != null
        && historyResponse.completed.length == 0;

      if (!empty) {
        boolean retentionAdsIsActive = false;
        Map<String, SyncTable> syncTableMap = new HashMap<>();

        List<String> appIds = new ArrayList<>();
        // Only Ad entries count. For example, pending with two Ads and an empty completed array
        // gives empty false and two app ids; pending with no Ad objects leaves empty true unless
        // completed has one.
        if (historyResponse.pending != null && historyResponse.pending.length > 0) {
          empty = true;
          for (Object object : historyResponse.pending) {
            if (object instanceof Ad) {
              Ad ad = (Ad) object;
              appIds.add(ad.app_id);
              if (ad.retention) {
                retentionAdsIsActive = true;
              }
              empty = false;
            }
          }
        } else {
          empty = true;
        }

        // The "retention" tag is "1" when any pending Ad has retention set, and "0" otherwise,
        // including when there are no pending ads.
        OneSignal.sendTag("retention", String.valueOf(retentionAdsIsActive ? 1 : 0));

        if (historyResponse.completed != null && historyResponse.completed.length > 0) {
          for (Object object : historyResponse.completed) {
            if (object instanceof Ad) {
              empty = false;
            }
          }
        }

        if (!appIds.isEmpty()) {
          String[] whereArgs = new String[appIds.size()];
          for (int index = 0; index < whereArgs.length; index++) {
            whereArgs[index] = String.valueOf(appIds.get(index));
          }
          // Builds one "?" per app id, so three ids give "app_id IN (?,?,?)" and the ids are
          // passed as bound arguments rather than joined into the SQL.
          String placeholders = TextUtils.join(",", Collections.nCopies(whereArgs.length, "?"));
          // When two rows share an app id, the later row replaces the earlier one in the map.
          for (SyncTable syncTable : SugarRecord.find(SyncTable.class, "app_id IN (" + placeholders + ")", whereArgs)) {
            syncTableMap.put(syncTable.getAppId(), syncTable);
          }
        } else {
          // With no pending app ids, every sync row whose status is neither 6 nor 1 is deleted.
          for (SyncTable syncTable : SugarRecord.find(SyncTable.class, "status NOT IN ('6','1')")) {
            syncTable.delete();
          }
        }

        // Covers the case where the task runs before onCreateView has created the adapter.
        if (historyAdapter == null) {
          historyAdapter = new HistoryAdapter(getContext(), this, fragmentType);
          recyclerView.setAdapter(historyAdapter);
        }

        // Data is stored only when there is something to show. An empty result leaves any earlier
        // pending data in place.
        if (!empty) {
          synchronized (this) {
            pendingHistory = historyResponse;
            pendingSyncMap = syncTableMap;
            deferredUpdate = false;
          }
        }
        if (getContext() != null) {
          InstalledBackend.enqueueSyncWork(getContext());
        }
      }
      // The Result is built with the empty flag as its data.
      return new Result(null, empty);
    } else if (taskName.equals("installed_backend.post_open_app")) {
      // The ad comes in as JSON because the bundle carries only the serialised form. The open time
      // is taken when the task runs, in seconds.
      Ad ad = App.getGson().fromJson(data.getString("ad"), Ad.class);
      int installedTimestamp = Utils.currentTimeSeconds();
      boolean force = data.getBoolean("retention");
      InstalledBackend.postOpenedApp(ad, installedTimestamp, force);
      return new Result(null);
    } else if (taskName.equals("profile_backend.update_gem")) {
      // Creates and stores the backend if the task runs before onActivityCreated, the same way the
      // history task does.
      if (profileBackend == null) {
        profileBackend = new ProfileBackend(getContext());
        backgroundWorker.putData("profile_backend.history", profileBackend);
      }
      String url = data.getString("gem_url", null);
      return profileBackend.updateGem(url);
    } else if (taskName.equals("profile_backend.updatePostbackStatus")) {
      return profileBackend.updatePostbackStatus(data.getString("ad_pid"));
    } else {
      // Unknown task names return null. onTaskCompleted treats a null result for the history task
      // as a failure, leaving the error text as it was.
      return null;
    }
  }

  @Override
  public void onTaskCompleted(String taskName, Result result) {
    // The spinner is stopped first, so it ends whatever the outcome of the load.
    if (taskName.equals("profile_backend.get_history")) {
      refreshLayout.setRefreshing(false);
      if (result != null && result.isSuccess()) {
        // The data is the Boolean set in executeTaskInBackground, true when there is nothing to
        // list.
        boolean empty = (Boolean) result.getData();
        if (empty) {
          retryButton.setVisibility(View.GONE);
          String retentionInfo = ResourcesUtil.getString(R.string.promotion_invite_content_2);
          SpannableString retentionInfoSpan = new SpannableString(retentionInfo);
          // The whole retention text is a link without underline. Tapping it opens the FAQ page
          // focused on the retention section.
          retentionInfoSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
              Intent intent = new Intent(getContext(), WebviewActivity.class);
              intent.putExtra("webview.type.page", "faq.page");
              intent.putExtra("focus_retention", true);
              startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
              super.updateDrawState(ds);
              ds.setUnderlineText(false);
            }
          }, 0, retentionInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          // The empty message and the link text go on separate lines. LinkMovementMethod is needed
          // for the span to react to taps.
          errorLabel.setText(ResourcesUtil.getString(R.string.history_tab_empty) + "\n");
          errorLabel.append(retentionInfoSpan);
          errorLabel.setMovementMethod(LinkMovementMethod.getInstance());
          errorLabel.setLinkTextColor(ResourcesUtil.getColor(R.color.primary));
          errorView.setVisibility(View.VISIBLE);
        } else {
          recyclerView.setVisibility(View.VISIBLE);
          synchronized (this) {
            // Data is applied now only if the user is not scrolling. Otherwise it stays pending
            // for the idle-scroll handler.
            if (!userScrolling && pendingHistory != null && pendingSyncMap != null) {
              historyAdapter.setData(pendingHistory, pendingSyncMap);
              deferredUpdate = true;
            }
          }
          errorView.setVisibility(View.GONE);
        }
      } else {
        // On failure the list is hidden but keeps its layout space. The backend's message is shown
        // when there is a Result, and the retry button stays visible.
        recyclerView.setVisibility(View.INVISIBLE);
        if (result != null) {
          errorLabel.setText(result.getMessage());
        }
        errorView.setVisibility(View.VISIBLE);
      }
    } else if (taskName.equals("profile_backend.update_gem")) {
      // The task returns the backend's Result; only a successful call whose response also reports
      // success counts as a claimed gem.
      if (result.isSuccess()) {
        Response response = (Response) result.getData();
        if (response.success) {
          Utils.showSnackbar(ResourcesUtil.getString(R.string.success_claim_gem), getActivity());
          // Clears the list before reloading, so claimed items do not stay on screen until the new
          // data arrives.
          historyAdapter.clearItems();
          reloadHistory();
        } else {
          Utils.showSnackbar(ResourcesUtil.getString(R.string.fail_claim_gem), getActivity());
        }
      }
    }
  }

  @Override
  public void onAction(String eventName) {
    // Other event names are ignored.
    switch (eventName) {
      case "dialog_gem":
        Update.openUrl(getContext(), "http://rewards.example/joy");
        break;
      case "dialog_give_tip":
        Utils.openSupportChat(getContext());
        break;
    }
  }

  @Override
  public void onFocusAction(String eventName) {
    // A non-empty event name is passed to the FAQ page as a true extra to focus that section. An
    // empty name shows the tip dialog instead.
    if (!eventName.isEmpty()) {
      Intent intent = new Intent(getContext(), WebviewActivity.class);
      intent.putExtra("webview.type.page", "faq.page");
      intent.putExtra(eventName, true);
      startActivity(intent);
    } else {
      Bundle args = new Bundle();
      args.putString("dialog_type", "dialog_give_tip");
      MooDialog dialog = MooDialog.newInstance(this, args);
      dialog.show(getActivity().getSupportFragmentManager(), "give_tip_dialog");
    }
  }

  @Override
  public void onAdOpened(final Ad ad) {
    // The rest of this method runs only when the app could be launched. Otherwise a snackbar names
    // the missing package.
    if (Utils.launchApp(ad.app_id, ad.title)) {
      // Example: day_total 5 and day_left 1 shows the gem dialog. It is skipped when the
      // "dialog_gem" preference is true.
      if (ad.day_left == 1 && ad.day_total >= 4) {
        SharedPreferencesUtil userPref = new SharedPreferencesUtil(getContext());
        boolean isNewUser = userPref.getBoolean("dialog_gem", false);
        if (!isNewUser) {
          Bundle args = new Bundle();
          args.putString("dialog_type", "dialog_gem");
          MooDialog dialog = MooDialog.newInstance(this, args);
          dialog.show(getActivity().getSupportFragmentManager(), "gem_dialog");
        }
      }

      try {
        InstalledBackend.queueApp(getContext(), ad, 5);
        // Opening a retention offer is reported only when retention is active and pays coins.
        // restartTask is used so that a repeated open replaces the earlier task.
        if (backgroundWorker != null && ad.retention && ad.retention_active && ad.retention_coin > 0) {
          Bundle bundle = new Bundle();
          bundle.putString("ad", App.getGson().toJson(ad));
          bundle.putBoolean("retention", true);
          backgroundWorker.restartTask("installed_backend.post_open_app", bundle, this);
        }
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
      }
    } else {
      String message = getString(R.string.package_not_found) + "," + ad.app_id;
      if (getContext() != null) {
        // A type -1 fragment shows the snackbar on its own view. Other types show it on the
        // activity's container view.
        if (fragmentType == -1) {
          Utils.showSnackbarOnView(message, getView());
        } else {
          Utils.showSnackbarOnView(message, getActivity().findViewById(R.id.container));
        }
      }
    }

  }

  /**
   * Safe to call before the view exists: without an adapter it only marks a load as pending for
   * onResume.
   */
  public void reloadHistory() {
    if (historyAdapter != null) {
      pendingLoad = false;
      // The error view is hidden only when the list is empty, so an existing list stays on screen
      // during a refresh.
      if (historyAdapter.getItemCount() == 0) {
        errorView.setVisibility(View.GONE);
      }
      refreshLayout.setRefreshing(true);
      backgroundWorker.executeTask("profile_backend.get_history", null, this);
    } else {
      pendingLoad = true;
    }
  }

  /**
   * Affects only instances with type -1, when they next resume.
   */
  public static void setRefreshOnResume(boolean reload) {
    refreshOnResume = reload;
  }
}
