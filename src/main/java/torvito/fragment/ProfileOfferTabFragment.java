/*
 * Shows the offer tab of the profile screen: a 12-column RecyclerView grid filled by an
 * OfferAdapter, with swipe-to-refresh, an error view and the confirmation dialogs tied to offer
 * clicks. loadOffers reads the cached notice and the stored profile, then queues tagged tasks on a
 * BackgroundWorker. executeTaskInBackground runs the backend call for each tag off the main
 * thread, and onTaskCompleted applies that tag's Result to the adapter or to fields. The fields
 * adsResponse, profileResponse and noticeResponse are the shared state the adapter is rebound
 * from. That happens in loadOffers, after the offers task, after a profile fetch, or when
 * scrolling stops. onActivityCreated must run before any task is queued, because it creates the
 * worker and the backends that the background switch uses.
 */
package torvito.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.CustomGridLayoutManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import torvito.activity.EmbedVideoActivity;
import torvito.activity.GigsActivity;
import torvito.activity.PassiveVideoActivity;
import torvito.activity.WebviewActivity;
import torvito.adapter.OfferAdapter;
import torvito.adapter.layout.OfferSpanSizeLookup;
import torvito.adapter.model.OfferAdTall;
import torvito.backend.AdBackend;
import torvito.backend.GigsBackend;
import torvito.backend.InstallStepBackend;
import torvito.backend.InstalledBackend;
import torvito.backend.Link;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.Ad;
import torvito.backend.model.AdsResponse;
import torvito.backend.model.Affiliate;
import torvito.backend.model.AffiliatesResponse;
import torvito.backend.model.GigsCatResponse;
import torvito.backend.model.GigsFeaturedResponse;
import torvito.backend.model.GigsLabelCatResponse;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.Response;
import torvito.common.Update;
import torvito.core.BackgroundWorker;
import torvito.core.Config;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.dialog.MooDialog;
import torvito.dialog.PlayDialog;
import torvito.receiver.DailyGemReceiver;
import torvito.service.HeadRequestService;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.google.android.material.snackbar.Snackbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.moo.cash.athena.R;
import com.mopub.common.MoPub;
import com.onesignal.a2;
import com.onesignal.f0;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import moo.locker.core.App;

public class ProfileOfferTabFragment extends Fragment implements BackgroundWorker.Callbacks, OfferAdapter.Listener, MooDialog.Listener, View.OnClickListener {

    private boolean dataLoaded = false;
    private RecyclerView recyclerView;
    private View errorView;
    private Button retryButton;
    private TextView errorLabel;
    private RelativeLayout container;
    private OfferAdapter offerAdapter;
    private boolean paused;
    private BackgroundWorker backgroundWorker;
    private ProfileBackend profileBackend;
    private AdBackend adBackend;
    private GigsBackend gigsBackend;
    private InstalledBackend installedBackend;
    /**
     * The ad whose skip was last requested. startTrackingService reads its tracking link, and the
     * installed_backend task posts it as the skipped app.
     */
    private Ad trackingAd;
    /**
     * The row that asked for the skip. Its loading indicator is turned on by startTrackingService
     * and turned off when the installed_backend task completes.
     */
    private OfferAdTall offerAdTall;
    /**
     * Read together with pendingGigsId only by the "dialog_gigs" action. Both are cleared by
     * openGigsTask once used.
     */
    private String pendingGigsLink;
    private String pendingGigsId;
    private InstallStepBackend installStepBackend;
    /**
     * True between finding the one-shot registration flag in loadOffers and the next successful
     * gem claim. While it is true, the claim toast is suppressed.
     */
    private boolean justRegistered;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Fetched lazily from the context the first time scheduleGemReset needs it.
     */
    private AlarmManager alarmManager;
    private AffiliatesResponse affiliatesResponse;
    /**
     * Partner code carried across the third-party confirmation dialog. handleOfferClick and
     * openPartner reset it to 0, which selects the affiliate branch.
     */
    private int pendingAction;
    /**
     * The affiliate whose click_url the default branch of handleOfferClick opens.
     */
    private Affiliate selectedAffiliate;
    private SharedPreferencesUtil prefs;
    private String userUid;
    /**
     * True while the list is not idle. Offer binding is put off while it is set.
     */
    private boolean scrolling;
    /**
     * False when offers arrived but were not bound to the adapter. The scroll-idle listener binds
     * them later.
     */
    private boolean offersBound;
    private NoticeResponse noticeResponse;
    private AdsResponse adsResponse;
    private ProfileResponse profileResponse;
    /**
     * Set when the offers task fails. onClick, used as the Snackbar action, only refetches while
     * this is set and clears it first.
     */
    private boolean offersRetryNeeded;
    /**
     * The last ad clicked. The install and low-performance dialog actions open it after the user
     * confirms.
     */
    private Ad pendingAd;
    /**
     * Raised by each request loadOffers issues and lowered by each finishRefresh call. loadOffers
     * resets it to 0 at the start of every load.
     */
    private int pendingRequests = 0;
    /**
     * Minimum gap, in seconds, between writes of pref_send_event_time: 3600 s is one hour.
     */
    private final int refreshIntervalSeconds = 3600;
    /**
     * Timer for the delayed double-bonus dialog. onPause and onDestroy cancel it.
     */
    private Timer doubleBonusTimer;

    /**
     * Called once per finished request. The spinner is cleared on every call, not only when the
     * counter reaches zero.
     */
    private void finishRefresh()
    {
        pendingRequests--;
        if (swipeRefresh != null)
        {
            swipeRefresh.setRefreshing(false);
        }
    }
    /**
     * A null bundle is replaced by an empty one, so the fragment always has an arguments Bundle.
     */
    public static ProfileOfferTabFragment newInstance(Bundle bundle)
    {
        ProfileOfferTabFragment fragment = new ProfileOfferTabFragment();
        if (bundle == null)
        {
            bundle = new Bundle();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called only from the offers completion, when the ads list is present and non-empty on the
     * alternate analytics build. When the timer fires, it shows the double-coin MooDialog and
     * starts the "profile_backend.double_coin" task with the profile's start_link. When that task
     * succeeds, the parent ProfileFragment is asked to refetch the profile.
     */
    private void scheduleDoubleBonusDialog()
    {
        f0 onesignal = a2.b0();
        if (!Config.isMoocashBuild && !Config.isVariantA)
        {
            return;
        }
        // Every later step dereferences profile.double_bonus_dialog, so a missing profile or
        // dialog object ends the method here.
        if (profileResponse == null || profileResponse.profile == null || profileResponse.profile.double_bonus_dialog == null)
        {
            return;
        }
        if (!onesignal.b())
        {
            return;
        }
        boolean doubleBonusAvailable = profileResponse.profile.double_bonus_dialog.available;
        String securityStatus = Utils.getSecurityStatus();
        boolean noSecurity = securityStatus.equals("none");
        if (getActivity() != null && !getActivity().isFinishing() && !paused && doubleBonusAvailable && noSecurity)
        {
            // Shown only on the two listed build types, when the profile carries a
            // double_bonus_dialog that is available, and when the security status is "none". The
            // dialog fires 10000 ms (10 seconds) later, handed from the Timer's thread to the main
            // thread.
            doubleBonusTimer = new Timer();
            doubleBonusTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // onPause cancels the Timer, but a Runnable already posted to the main
                            // thread can still run. It checks paused again, and a null
                            // FragmentManager means the fragment is no longer attached.
                            if (paused || getFragmentManager() == null)
                            {
                                return;
                            }

                            Bundle args = new Bundle();
                            args.putString("dialog_type", "dialog_double_coin");
                            MooDialog dialog = MooDialog.newInstance(ProfileOfferTabFragment.this, args);
                            dialog.show(getFragmentManager(), "double_coin_dialog");

                            // The URL goes into the same Bundle after the dialog is built. The
                            // background task reads it back under "double_coin_url".
                            args.putString("double_coin_url", profileResponse.profile.double_bonus_dialog.start_link);
                            backgroundWorker.restartTask("profile_backend.double_coin", args, ProfileOfferTabFragment.this);
                        }
                    });
                }
            }, 10000);
        }
    }

    /**
     * Routes a partner code to its handler. Codes 2, 3 and 5 each open a different partner offer
     * screen through torvito.common.Ad with userUid, and do nothing until loadOffers has set
     * userUid from the profile. Any other code, for example the 0 passed by openPartner, opens
     * selectedAffiliate.click_url if an affiliate is selected. pendingAction is reset afterwards,
     * so a later third-party confirmation falls to the affiliate branch instead of replaying the
     * old code.
     */
    private void handleOfferClick(int alreadyInstalledPackage)
    {
        if (alreadyInstalledPackage == 2)
        {
            if (userUid != null)
            {
                torvito.common.Ad.showPeanutlabsOffers(getActivity(), userUid);
            }
        }
        else if (alreadyInstalledPackage == 3)
        {
            if (userUid != null)
            {
                torvito.common.Ad.showAdscendOffers(getActivity(), userUid);
            }
        }
        else if (alreadyInstalledPackage == 5)
        {
            if (userUid != null)
            {
                torvito.common.Ad.showPollfishSurvey(getActivity(), userUid);
            }
        }
        else
        {
            if (selectedAffiliate != null)
            {
                Utils.openUrl(getContext(), selectedAffiliate.click_url);
            }
        }
        pendingAction = 0;
    }

    @Override
    public void onDestroyed()
    {
    }

    //for update recyclerview with data
    public void loadOffers(FragmentActivity activity)
    {
        // Does nothing until onCreateView has created the adapter. It also assumes
        // onActivityCreated has created backgroundWorker, and that the swipe and error views
        // exist.
        if (offerAdapter != null)
        {
            // The counter restarts from zero on each load.
            pendingRequests = 0;
            noticeResponse = NoticeBackend.getCachedNotice();
            profileResponse = ProfileBackend.loadProfile();
            // The spinner stays on until the first finishRefresh call. When no notice is cached,
            // only the affiliates task runs, and that task does not call finishRefresh.
            swipeRefresh.setRefreshing(true);
            if (noticeResponse != null)
            {
                if (noticeResponse.torvito.enable
                ||
                noticeResponse.gig.enable
                ||
                noticeResponse.daily_gem.enable
                ||
                noticeResponse.video.enable
                ||
                noticeResponse.code.enable
                ||
                noticeResponse.trialpay.enable
                ||
                noticeResponse.peanutlab.enable
                ||
                noticeResponse.pollfish.enable
                ||
                noticeResponse.adscendmedia.enable
                )
                {
                    //at least one offer source is enabled
                }
                else
                {
                    // No offer source is enabled, so the empty-tab text is shown without a retry
                    // button, and no task is queued.
                    retryButton.setVisibility(View.GONE);
                    errorLabel.setText(R.string.offer_tab_empty);
                    errorView.setVisibility(View.VISIBLE);
                    finishRefresh();
                    return;
                }
                if (noticeResponse.torvito.enable)
                {
                    pendingRequests++;
                    backgroundWorker.executeTask("ad_backend.get_offers", null, this);
                }
                if (noticeResponse.gig.enable)
                {
                    // Two gigs requests are issued, so the counter rises by 2. Each of their
                    // completions calls finishRefresh once.
                    pendingRequests += 2;
                    backgroundWorker.executeTask("gigs_backend.get_tasks", null, this);
                    backgroundWorker.executeTask("gigs_backend.get_featured_tasks", null, this);
                }
                // Binds what is known now: the fresh profile and notice, plus whatever adsResponse
                // holds from an earlier load (null on the first load). The profile and notice
                // parts can then show before the offers task returns. The increment and the
                // finishRefresh call cancel out.
                if (profileResponse != null && offerAdapter != null)
                {
                    pendingRequests++;
                    offerAdapter.updateData(adsResponse, profileResponse, noticeResponse);
                    finishRefresh();
                }
                if (profileResponse != null && profileResponse.profile != null)
                {
                    // The uid is stored as text for the partner handlers in handleOfferClick.
                    userUid = String.valueOf(profileResponse.profile.uid);
                }
            }

            // Affiliates are fetched on every load, even without a cached notice, and they do not
            // touch the refresh counter.
            backgroundWorker.executeTask("ad_backend.get_affiliates", null, this);
            if (prefs == null)
            {
                // Normally already created in onCreateView. This covers a call that comes before
                // it.
                prefs = new SharedPreferencesUtil(activity);
            }
            // The one-shot registration flag is cleared before the gem claim is queued, so a
            // second load does not claim again. justRegistered hides the claim toast for this
            // first claim.
            if (prefs.getBoolean("loginActivity.registered", false))
            {
                prefs.putBoolean("loginActivity.registered", false);
                justRegistered = true;
                updateGem();
            }

        }
    }

    /**
     * Asks before opening url. Once the user has ticked the checkbox and pressed the positive
     * button, "no_moocash_app_skip" is true and later calls open the link without the dialog.
     * Cancelling leaves the preference as it was.
     */
    private void showSkippableDialog(String title, String desc, final String url)
    {
        if (prefs != null && prefs.getBoolean("no_moocash_app_skip", false))
        {
            Utils.openLink(url);
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.checkbox, null);
        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.skip);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialog))
                .setCancelable(false).setView(view);
        builder
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(R.string.get, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        Utils.openLink(url);
                        // The checkbox state is saved only on the positive button. Unticking it
                        // and confirming turns the prompt back on.
                        prefs.putBoolean("no_moocash_app_skip", checkbox.isChecked());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Stores the ad and its row first, because the confirmation path reads them later. Until
     * "dialog_skip_ad" is true, the MooDialog is shown and its confirmation reaches
     * onAction("dialog_skip_ad"). After that, tracking starts straight away.
     */
    @Override
    public void onSkipAd(OfferAdTall offerAdTall)
    {
        trackingAd = offerAdTall.getAd();
        this.offerAdTall = offerAdTall;
        if (!prefs.getBoolean("dialog_skip_ad", false))
        {
            Bundle args = new Bundle();
            args.putString("dialog_type", "dialog_skip_ad");
            MooDialog.newInstance(this, args).show(getActivity().getSupportFragmentManager(), "skip_ad_dialog");
        }
        else
        {
            startTrackingService();
        }
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm that broadcasts to DailyGemReceiver. The fixed request code
     * 333333 and the same Intent give a matching PendingIntent on every call, so AlarmManager
     * replaces the earlier alarm instead of adding another.
     */
    private void scheduleGemReset()
    {
        Intent intent = new Intent(getContext(), DailyGemReceiver.class);
        // FLAG_IMMUTABLE is passed on API 31 and above, where a PendingIntent must declare its
        // mutability. Older versions get no flag.
        PendingIntent pending = PendingIntent.getBroadcast(getContext(), 333333, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : 0);
        if (alarmManager == null && getContext() != null)
        {
            alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The duration comes from the stored profile, not from the fetch that triggered this call.
        // Example: gem_reset_duration 86400 sets the alarm one day ahead. A value of 0 or less
        // skips the add, so the alarm time is now and it fires at once.
        int resetDuration = ProfileBackend.loadProfile().profile.gem_reset_duration;
        if (resetDuration > 0)
        {
            calendar.add(Calendar.SECOND, resetDuration);
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
    }

    /**
     * Runs on the worker's thread for each queued tag and returns the Result that onTaskCompleted
     * receives with the same tag. Unknown tags, the install-step sync, and a gem claim made with
     * no profile all return null.
     */
    @Override
    public Result executeTaskInBackground(String task_tag, Bundle args)
    {
        Result result = null;
        switch (task_tag)
        {
            case "profile_backend.get_item":
            {
                result = profileBackend.fetchProfile(null);
                break;
            }
            case "ad_backend.get_offers":
            {
                // Recreates the ad backend and stores it in the worker again if it is absent.
                if (adBackend == null)
                {
                    adBackend = new AdBackend();
                    backgroundWorker.putData("ad_backend.offer", adBackend);
                }
                // A failed fetch is not passed on as it is. It is swapped for new Result(null),
                // whose success flag decides which branch onTaskCompleted takes.
                Result offersResult = adBackend.getAdsWithFallback();
                adsResponse = null;
                if (offersResult.isSuccess())
                {
                    result = offersResult;
                }
                else
                {
                    result = new Result(null);
                }
                break;
            }
            case "ad_backend.get_affiliates":
            {
                // Relies on the adBackend set in onActivityCreated or by an earlier offers task.
                result  = adBackend.getAffiliates();
                break;
            }
            case "gigs_backend.get_tasks":
            {
                result = gigsBackend.getLabelCatTasks();
                break;
            }
            case "gigs_backend.get_featured_tasks":
            {
                result = gigsBackend.getFeaturedTasks();
                break;
            }
            case "installed_backend.get_item":
            {
                // Posts the ad stored by onSkipAd, with the current timestamp, as a skipped app.
                result = InstalledBackend.postSkippedApp(trackingAd, moo.locker.util.Utils.nowTimestamp());
                break;
            }
            case "install_step_backend.get_apps_install_step":
            {
                // The sync's outcome is not returned, and onTaskCompleted has no case for this
                // tag.
                installStepBackend.syncInstallSteps();
                break;
            }
            case "profile_backend.update_gem":
            {
                // With no profile loaded, the result stays null. The completion case checks for
                // null and shows the failure toast.
                if (profileResponse != null)
                {
                    result = profileBackend.updateGem(profileResponse.profile.claim_gem);
                }
                break;
            }
            case "profile_backend.double_coin":
            {
                // The URL was put into args by the double-bonus timer before the task was started.
                String url = args.getString("double_coin_url");
                result = profileBackend.updateGemRequest(url);
            }
        }
        return result;
    }

    /**
     * Runs for each finished task. The offers and both gigs cases call finishRefresh once each,
     * matching the increments in loadOffers. The profile, affiliates, gem, install and double-coin
     * cases leave the counter alone.
     */
    @Override
    public void onTaskCompleted(String task_tag, Result result)
    {
        switch (task_tag)
        {
            case "profile_backend.get_item":
            {
                if (result.isSuccess())
                {
                    // This local shadows the field. The adapter gets the fresh profile, but the
                    // profileResponse field keeps the value loadOffers read.
                    ProfileResponse profileResponse = (ProfileResponse) result.getData();
                    if (profileResponse.success && offerAdapter != null)
                    {
                        // Misc adapter content is released before rebinding with the fresh
                        // profile.
                        offerAdapter.releaseMisc();
                        offerAdapter.updateData(adsResponse, profileResponse, noticeResponse);
                    }
                    // The gem-reset alarm is rescheduled after every successful fetch, even when
                    // the response reports success false.
                    scheduleGemReset();
                }
                break;
            }
            case "ad_backend.get_offers":
            {
                if (result.isSuccess())
                {
                    adsResponse = (AdsResponse) result.getData();
                    // Covers completion after onDestroy has nulled the adapter while the activity
                    // still exists.
                    if (offerAdapter == null && getActivity() != null)
                    {
                        offerAdapter = new OfferAdapter(getActivity(), this);
                    }
                    // Binding is put off while the list scrolls, while no profile is stored, or
                    // when the profile sets gig_clutter. offersBound = false lets the scroll-idle
                    // listener, or the profile fetch, bind the stored responses later.
                    if (!scrolling && offerAdapter != null && profileResponse != null && !profileResponse.profile.gig_clutter)
                    {
                        offerAdapter.updateData(adsResponse, profileResponse, noticeResponse);
                        offersBound = true;
                    }
                    else
                    {
                        offersBound = false;
                    }
                    // An empty ads array on the alternate analytics build, with the notice's main
                    // source enabled, stamps pref_send_event_time at most once per
                    // refreshIntervalSeconds.
                    if (adsResponse != null && adsResponse.ads != null && adsResponse.ads.length == 0)
                    {
                        if (noticeResponse != null && noticeResponse.torvito != null && noticeResponse.torvito.enable && Config.isAltAnalyticsBuild)
                        {
                            if (prefs == null) {
                                prefs = new SharedPreferencesUtil(getContext());
                            }
                            // The stored time defaults to 0 seconds, so the first check always
                            // passes. Example: with the last stamp at T, a check at T+1800 is not
                            // after T+3600 and is skipped, while a check at T+4000 writes the
                            // current time.
                            Calendar last_cal = Utils.calendarFromSeconds(prefs.getInt("pref_send_event_time", 0));
                            last_cal.add(Calendar.SECOND, refreshIntervalSeconds);
                            Calendar current_cal = Calendar.getInstance();

                            if (profileResponse != null && current_cal.after(last_cal))
                            {
                                boolean synevik = profileResponse.profile.synevik;
                                prefs.putInt("pref_send_event_time", Utils.currentTimeSeconds());
                            }
                        }
                    }
                    else if (adsResponse != null && adsResponse.ads != null && Config.isAltAnalyticsBuild)
                    {
                        // A non-empty ads list on that build is what arms the delayed double-bonus
                        // dialog.
                        scheduleDoubleBonusDialog();
                    }
                }
                else
                {
                    offersRetryNeeded = true;
                    // This fragment is the Snackbar action listener, so "try again" reaches
                    // onClick, which refetches while offersRetryNeeded is set.
                    Snackbar.make(container, result.getMessage(), Snackbar.LENGTH_LONG)
                            .setAction(R.string.try_again, this)
                            .show();
                }
                // Runs after both success and failure, so each offers request lowers the counter
                // once.
                finishRefresh();
                break;
            }
            case "gigs_backend.get_tasks":
            {
                if (result.isSuccess())
                {
                    // The tasks call can return either of two array types. The runtime type picks
                    // which adapter setter receives it.
                    if (result.getData() instanceof GigsLabelCatResponse[])
                    {
                        GigsLabelCatResponse[] items = (GigsLabelCatResponse[]) result.getData();
                        offerAdapter.setLabelCategories(items);
                    }
                    else
                    {
                        GigsCatResponse[] items = (GigsCatResponse[]) result.getData();
                        offerAdapter.setGigsCategories(items);
                    }
                }
                finishRefresh();
                break;
            }
            case "gigs_backend.get_featured_tasks":
            {
                if (result.isSuccess())
                {
                    GigsFeaturedResponse[] items = (GigsFeaturedResponse[]) result.getData();
                    if (offerAdapter != null)
                    {
                        offerAdapter.setFeaturedGigs(items);
                    }
                }
                finishRefresh();
                break;
            }
            case "ad_backend.get_affiliates":
            {
                if (result.isSuccess())
                {
                    affiliatesResponse = (AffiliatesResponse) result.getData();
                    // Only a non-empty affiliates list is passed on. An empty or missing one
                    // leaves the adapter as it was.
                    if (offerAdapter != null && affiliatesResponse.affiliates != null && affiliatesResponse.affiliates.length > 0)
                    {
                        offerAdapter.setAffiliates(affiliatesResponse);
                    }
                }
                break;
            }
            case "profile_backend.update_gem":
            {
                // A claim counts as successful only when the Result succeeded and the Response
                // inside also reports success.
                if (result != null && result.isSuccess() && ((Response) result.getData()).success)
                {
                    if (!justRegistered)
                    {
                        Utils.showToast(ResourcesUtil.getString(R.string.claim_gem), getActivity());
                    }

                    // VIP play dialog
                    if (!Config.isUploadHubDefault)
                    {
                        // When paused, detached or not VIP, the prompt is handed off as a local
                        // broadcast "play_video_watched_receiver" with play_vip_dialog_prompt set.
                        // VIP users with a live, resumed activity get the PlayDialog directly.
                        if (paused || getActivity() == null || !profileResponse.profile.is_vip)
                        {
                            if (getContext() != null)
                            {
                                Intent watchIntent = new Intent("play_video_watched_receiver");
                                watchIntent.putExtra("play_vip_dialog_prompt", true);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(watchIntent);
                            }
                        }
                        else
                        {
                            Bundle args = new Bundle();
                            args.putBoolean("play_dialog_is_video", true);
                            PlayDialog dialog = PlayDialog.newInstance(args);
                            dialog.show(getActivity().getSupportFragmentManager(), "play_dialog");
                        }
                    }

                    // A successful claim triggers a profile refetch. Its completion rebinds the
                    // adapter and resets the gem alarm.
                    backgroundWorker.executeTask("profile_backend.get_item", null, this);
                    // Cleared only after a successful claim, so later claims show the toast.
                    justRegistered = false;
                }
                else
                {
                    Utils.showToast(ResourcesUtil.getString(R.string.fail_claim_gem), getActivity());
                }
                break;
            }
            case "installed_backend.get_item":
            {
                // Turns off the row spinner that startTrackingService turned on. Then, whatever
                // the result, offers are fetched again.
                if (offerAdTall != null)
                {
                    offerAdTall.setLoadingVisible(false);
                }
                backgroundWorker.executeTask("ad_backend.get_offers", null, this);
                break;
            }
            case "profile_backend.double_coin":
            {
                // On a successful double-coin request, the parent ProfileFragment is asked to
                // refetch the profile, if there is a parent.
                if (result.isSuccess() && ((Response)result.getData()).success)
                {
                    if (getParentFragment() != null)
                    {
                        ((ProfileFragment) getParentFragment()).requestProfileItem();
                    }
                }
                break;
            }
        }
    }


    /**
     * Turns on the row's loading view, posts the skipped app in the background, and starts
     * HeadRequestService with the ad's tracking link. trackingAd must be set: onSkipAd sets it,
     * and the dialog path checks it.
     */
    private void startTrackingService()
    {
        if (offerAdTall != null)
        {
            offerAdTall.setLoadingVisible(true);
        }
        backgroundWorker.restartTask("installed_backend.get_item", null, this);

        Intent intent = new Intent(getContext(), HeadRequestService.class);
        intent.putExtra("tracking_url", trackingAd.tracking_link);
        getContext().startService(intent);
    }

    /**
     * Opens the gigs screen with no filter, for the gigs header tap.
     */
    private void openGigs()
    {
        Intent gigs_intent = new Intent(getContext(), GigsActivity.class);
        startActivity(gigs_intent);
    }

    /**
     * A link containing "tasks/" is passed as filter_link. Any other value, including null, is
     * passed as other_url. Example: a link ending in "tasks/12" becomes filter_link.
     */
    private void openGigsLink(String filter_link)
    {
        Intent gigs_intent = new Intent(getContext(), GigsActivity.class);
        gigs_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (filter_link != null && filter_link.contains("tasks/"))
        {
            gigs_intent.putExtra("filter_link", filter_link);
        }
        else
        {
            gigs_intent.putExtra("other_url", filter_link);
        }
        startActivity(gigs_intent);
    }

    /**
     * The extra gigs_link is Link.taskUrl followed by "tid=" and the link. gigs_id is the link
     * parsed as an int only when gigs_id equals the current uid, and 0 otherwise. Parsing throws
     * NumberFormatException for a non-numeric link. Both pending fields are cleared after the
     * activity starts.
     */
    private void openGigsTask(String gigs_link, String gigs_id)
    {
        Intent gigs_intent = new Intent(getContext(), GigsActivity.class);
        gigs_intent.putExtra("gigs_link", Link.taskUrl + "tid=" + gigs_link);
        gigs_intent.putExtra("gigs_id", gigs_id.equals(ProfileBackend.getUid()) ? Integer.parseInt(gigs_link) : 0);
        startActivity(gigs_intent);
        pendingGigsLink = null;
        pendingGigsId = null;
    }

    /**
     * Stores the ad first so the dialog actions can open it. Nothing else happens while paused. On
     * the isUploadHubDefault build, the ad goes through a chain of dialogs: low-performance (only
     * for low_performance ads), then install, then localized install steps. Each dialog is shown
     * until its preference is true, and the ad is opened directly once none applies. Other builds
     * hand the ad to an installed companion package, or show the skippable download dialog.
     */
    @Override
    public void onAdClick(Ad ad)
    {
        pendingAd = ad;
        if (!paused)
        {
            if (Config.isUploadHubDefault)
            {
                if (ad.low_performance && !prefs.getBoolean("dialog_low_performance", false))
                {
                    Bundle args = new Bundle();
                    args.putString("dialog_type", "dialog_low_performance");
                    MooDialog.newInstance(this, args).show(getActivity().getSupportFragmentManager(), "low_performance_dialog");
                }
                else if (!prefs.getBoolean("dialog_install", false))
                {
                    Bundle args = new Bundle();
                    args.putString("dialog_type", "dialog_install");
                    args.putString("dialog_content", ad.uniqid);
                    MooDialog.newInstance(this, args).show(getActivity().getSupportFragmentManager(), "install_dialog");
                }
                else
                {
                    if (InstallStepBackend.hasLocalizedInstallStep(ad.uniqid))
                    {
                        Bundle args = new Bundle();
                        args.putString("dialog_type", "dialog_install_step");
                        args.putString("dialog_content", ad.uniqid);
                        MooDialog.newInstance(this, args).show(getActivity().getSupportFragmentManager(), "install_step_dialog");
                    }
                    else
                    {
                        torvito.common.Ad.openAdClick(getActivity(), ad, ad.tracking_link, true);
                    }
                }
            }
            else
            {
                String id = null;
                NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
                if (noticeResponse != null)
                {
                    // The loop does not stop at a match, so the last installed package in
                    // moocash_id wins. Example: with [a, b] both installed, b is used.
                    for (String s : noticeResponse.moocash_id)
                    {
                        if (Utils.isPackageInstalled(s))
                        {
                            id = s;
                        }
                    }
                }
                if (id != null)
                {
                    Intent intent = new Intent();
                    // Names an explicit activity class inside the other package, and passes the ad
                    // as JSON together with its tracking link.
                    intent.setClassName(id, "torvito.activity.ProfileActivity");
                    intent.putExtra("lockscreen_ad", App.gson().toJson(ad));
                    intent.putExtra("lockscreen_url", ad.tracking_link);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else {
                    showSkippableDialog(ResourcesUtil.getString(R.string.lockscreen_offer_title_offer),
                            moo.locker.util.ResourcesUtil.getString(R.string.lockscreen_offer_description),
                            "http://rewards.example");
                }
            }
        }

    }

    /**
     * Stores the code so the third-party dialog's confirmation can replay it through
     * onAction("dialog_third_party"). Once "dialog_third_party" is true, the code is handled at
     * once.
     */
    @Override
    public void openPartnerById(int alreadyInstalledPackage)
    {
        pendingAction = alreadyInstalledPackage;
        if (!prefs.getBoolean("dialog_third_party", false)) {
            Bundle args = new Bundle();
            args.putString("dialog_type", "dialog_third_party");

            MooDialog.newInstance(this, args).show(getActivity().getSupportFragmentManager(), "third_party_dialog");
        } else
        {
            handleOfferClick(alreadyInstalledPackage);
        }
    }

    /**
     * Clears any stored partner code. A null affiliate does nothing. An affiliate with
     * instructions gets its own dialog tag, "dialog_third_party_" + id (id 7 gives
     * "dialog_third_party_7"), so each affiliate's instructions show until that preference is
     * true. Affiliates without instructions, or with the dialog already acknowledged, go straight
     * to handleOfferClick(0), which opens click_url.
     */
    @Override
    public void openPartner(Affiliate affiliate)
    {
        pendingAction = 0;
        if (affiliate == null)
        {
            return;
        }
        selectedAffiliate = affiliate;
        if (affiliate.instructions != null && affiliate.instructions.length() > 0)
        {
            String dialog_tag = "dialog_third_party_" + affiliate.id;
            Logger.debug(dialog_tag + ": " + !prefs.getBoolean(dialog_tag, false));
            if (!prefs.getBoolean(dialog_tag, false) && getActivity() != null) {
                Bundle args = new Bundle();
                args.putString("dialog_type", dialog_tag);
                args.putString("dialog_title", affiliate.name);
                args.putCharSequence("dialog_content", affiliate.instructions);
                MooDialog.newInstance(this, args).show(getActivity().getSupportFragmentManager(), "third_party_dialog");
                return;
            }
        }
        handleOfferClick(0);
    }

    @Override
    public void onTapHeader(int itemViewType)
    {
        // Only header view type 10 opens the gigs screen. Other headers are ignored.
        if (itemViewType == 10)
        {
            openGigs();
        }
    }

    @Override
    public void openGigsCategory(String url)
    {
        openGigsLink(url);
    }

    /**
     * Creates the worker once per fragment instance. Each backend is reused if the worker already
     * stores one under its key, and created and stored otherwise. The install-step sync is queued
     * once, here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (backgroundWorker == null)
        {
            backgroundWorker = new BackgroundWorker(getActivity());
            if ((adBackend = (AdBackend) backgroundWorker.getData("ad_backend.offer")) == null)
            {
                adBackend = new AdBackend();
                backgroundWorker.putData("ad_backend.offer", adBackend);
            }
            if ((profileBackend = (ProfileBackend) backgroundWorker.getData("profile_backend.offer")) == null)
            {
                profileBackend = new ProfileBackend(getContext());
                backgroundWorker.putData("profile_backend.offer" , profileBackend);
            }
            if ((gigsBackend = (GigsBackend) backgroundWorker.getData("gigs_backend.offer")) == null)
            {
                gigsBackend = new GigsBackend(getContext());
                backgroundWorker.putData("gigs_backend.offer", gigsBackend);
            }
            if ((installedBackend = (InstalledBackend) backgroundWorker.getData("installed_backend")) == null)
            {
                installedBackend = new InstalledBackend();
                backgroundWorker.putData("installed_backend", installedBackend);
            }
            if ((installStepBackend = (InstallStepBackend)backgroundWorker.getData("install_step_backend")) == null)
            {
                installStepBackend = new InstallStepBackend();
                backgroundWorker.putData("install_step_backend", installStepBackend);
            }
            backgroundWorker.executeTask("install_step_backend.get_apps_install_step", null, this);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Acts only after a failed offers fetch, so a stray click does nothing.
        if (offersRetryNeeded)
        {
            offersRetryNeeded = false;
            backgroundWorker.executeTask("ad_backend.get_offers", null, this);
        }
    }

    /**
     * Like onStart, onStop, onPause and onDestroy, this forwards the lifecycle event to MoPub with
     * the host activity when there is one.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getActivity() != null)
        {
            MoPub.onCreate(getActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds the list, the adapter, the grid, the scroll listener and the swipe refresh. The
        // spinner starts on and stays on until finishRefresh. prefs is created here for the click
        // handlers.
        View view = inflater.inflate(R.layout.fragment_offer_tab, container, false);
        this.container = view.findViewById(R.id.container);
        recyclerView = view.findViewById(R.id.recycle_view);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The adapter is created here, before any task completes. loadOffers does nothing while it
        // is null.
        offerAdapter = new OfferAdapter(getActivity(), this);
        offerAdapter.setHasStableIds(true);
        recyclerView.setAdapter(offerAdapter);

        // Twelve columns let OfferSpanSizeLookup size each item in twelfths of a row. For example,
        // a span of 6 takes half a row and a span of 12 takes the full row.
        final int GRID_COUNT = 12;
        GridLayoutManager gridLayoutManager = new CustomGridLayoutManager(getContext(), GRID_COUNT);
        gridLayoutManager.setSpanSizeLookup(new OfferSpanSizeLookup(offerAdapter));
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    scrolling = false;
                    // Binds the offers that were put off while scrolling, but only once all three
                    // responses are present.
                    if (!offersBound && adsResponse != null && profileResponse != null && noticeResponse != null)
                    {
                        if (offerAdapter != null)
                        {
                            offerAdapter.updateData(adsResponse, profileResponse, noticeResponse);
                            offersBound = true;
                        }
                    }
                }
                else
                {
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Views of type 0 are never kept in the recycled pool, so they are always created fresh.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.main_solid_color);
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Swipe-to-refresh does not reload here. It asks the parent, which is cast to
                // ProfileFragment, to refetch the profile.
                if(getActivity() != null && getParentFragment() != null)
                {
                    ((ProfileFragment) getParentFragment()).requestProfileItem();
                }
            }
        });
        prefs = new SharedPreferencesUtil(getContext());

        errorView = view.findViewById(R.id.error);
        errorLabel = view.findViewById(R.id.error_label);
        retryButton = view.findViewById(R.id.retry);

        return view;
    }

    /**
     * Cancels the double-bonus timer, removes three stored entries from the worker before dropping
     * it, and destroys the adapter. Callbacks that arrive later find offerAdapter null.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (getActivity() != null)
        {
            MoPub.onDestroy(getActivity());
        }
        if (doubleBonusTimer != null)
        {
            doubleBonusTimer.cancel();
            doubleBonusTimer = null;
        }
        if (backgroundWorker != null)
        {
            backgroundWorker.removeData("offer_wall_adapter");
            backgroundWorker.removeData("ad_backend.offer");
            backgroundWorker.removeData("profile_backend.offer");
            backgroundWorker = null;
        }
        if (offerAdapter != null)
        {
            offerAdapter.destroy();
            offerAdapter = null;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (getActivity() != null)
        {
            MoPub.onPause(getActivity());
        }
        torvito.common.Ad.onActivityPaused(getActivity());

        // Setting paused stops later dialogs. The timer is cancelled, and
        // scheduleDoubleBonusDialog creates a new Timer the next time it runs.
        paused = true;
        if (doubleBonusTimer != null)
        {
            doubleBonusTimer.cancel();
        }
        if (offerAdapter != null)
        {
            offerAdapter.pauseMisc();
        }
    }

    /**
     * Only clears paused. A cancelled double-bonus dialog is not rescheduled until the next offers
     * load.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        torvito.common.Ad.onActivityResumed(getActivity());

        paused = false;
    }

    /**
     * Marks the fragment paused once its state is saved, so the checks on paused stop dialogs from
     * being shown afterwards, when a FragmentManager commit would fail.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        paused = true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (getActivity() != null)
        {
            MoPub.onStart(getActivity());
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (getActivity() != null)
        {
            MoPub.onStop(getActivity());
        }
    }

    /**
     * Reopens EmbedVideoActivity while its static foreground flag is set. Otherwise starts
     * PassiveVideoActivity. Both are started in a new task.
     */
    @Override
    public void onWatchClick()
    {
        //watch a video
        if (EmbedVideoActivity.foreground)
        {
            Intent embedVideoIntent = new Intent(getContext(), EmbedVideoActivity.class);
            embedVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(embedVideoIntent);
        }
        else
        {
            Intent videoIntent = new Intent(getContext(), PassiveVideoActivity.class);
            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(videoIntent);
        }
    }

    /**
     * VIP users get nothing. Everyone else, including when no profile is loaded, gets the VIP
     * cashout page in a web view.
     */
    @Override
    public void onVipClick()
    {
        if (profileResponse != null && profileResponse.profile.is_vip)
        {
            return;
        }

        Intent vipIntent = new Intent(getContext(), WebviewActivity.class);
        vipIntent.putExtra("webview.type.page", "redeem.type.page");
        vipIntent.putExtra("tracking_url", Link.cashoutVipUrl);
        startActivity(vipIntent);
    }

    @Override
    public void onMooCodeClick()
    {
        // Opens the code page in a web view with a fixed title, if the fragment still has a
        // context.
        if (getContext() != null)
        {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("webview.type.page", "other_page");
            intent.putExtra("other_url", Link.moocodeUrl);
            intent.putExtra("extendWebViewFragment.title", "MooCode");
            startActivity(intent);
        }
    }

    /**
     * A valid gem queues a claim. The gem dialog is shown whether or not the gem was valid, unless
     * the fragment is paused, detached, or on the isMoojoyBuild build.
     */
    @Override
    public void onSpinResult(boolean validGem)
    {
        if (validGem)
        {
            backgroundWorker.executeTask("profile_backend.update_gem", null, this);
        }
        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
        if (getActivity() != null && !paused && !Config.isMoojoyBuild)
        {
            Bundle args = new Bundle();
            if (noticeResponse != null)
            {
                // Without a cached notice, dialog_gem_ready is simply left out of the arguments.
                args.putBoolean("dialog_gem_ready", noticeResponse.daily_gem.enable);
            }
            args.putString("dialog_type", "dialog_gem");
            MooDialog.newInstance(this, args).show(getActivity().getSupportFragmentManager(), "gem_dialog");
        }

    }
    /**
     * Needs backgroundWorker, so it can only be called after onActivityCreated.
     */
    public void updateGem()
    {
        backgroundWorker.executeTask("profile_backend.update_gem", null, this);
    }
    /**
     * Receives MooDialog confirmations. Each case uses the state stored when the dialog was shown,
     * keyed by the dialog-type string it was created with.
     */
    @Override
    public void onAction(String type)
    {
        switch (type)
        {
            case "dialog_skip_ad":
            {
                if (trackingAd != null)
                {
                    startTrackingService();
                }
                break;
            }
            case "dialog_third_party":
            {
                // Replays the partner code stored by openPartnerById.
                handleOfferClick(pendingAction);
                break;
            }
            case "dialog_gigs":
            {
                if (pendingGigsLink != null && pendingGigsId != null)
                {
                    openGigsTask(pendingGigsLink, pendingGigsId);
                }
                break;
            }
            case "dialog_gem":
            {
                // The gem dialog's confirmation opens a fixed URL through Update.openUrl.
                Update.openUrl(getContext(), "http://rewards.example/joy");
                break;
            }
            case "dialog_install":
            case "dialog_install_step":
            {
                if (pendingAd != null)
                {
                    torvito.common.Ad.openAdClick(getActivity(), pendingAd, pendingAd.tracking_link, true);
                }
                break;
            }
            // Continues the onAdClick chain after the low-performance warning: the install dialog,
            // then the install steps, then opening the ad directly. Each step is skipped once its
            // own condition is met.
            case "dialog_low_performance":
            {
                if (pendingAd != null && getActivity() != null && getActivity().getSupportFragmentManager() != null)
                {
                    if (!new SharedPreferencesUtil(getActivity()).getBoolean("dialog_install", false))
                    {
                        Bundle args = new Bundle();
                        args.putString("dialog_type", "dialog_install");
                        args.putString("dialog_content", pendingAd.uniqid);
                        MooDialog.newInstance(this, args).show(getActivity().getSupportFragmentManager(), "install_dialog");
                    }
                    else
                    {
                        if (InstallStepBackend.hasLocalizedInstallStep(pendingAd.uniqid))
                        {
                            Bundle args = new Bundle();
                            args.putString("dialog_type", "dialog_install_step");
                            args.putString("dialog_content", pendingAd.uniqid);
                            MooDialog.newInstance(this, args).show(getActivity().getSupportFragmentManager(), "install_step_dialog");
                        }
                        else
                        {
                            torvito.common.Ad.openAdClick(getActivity(), pendingAd, pendingAd.tracking_link, true);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * "auto_video" starts EmbedVideoActivity, and "auto_page" opens an auto-redirect web page in a
     * new task. Both pass value as is_featured. Any other preference name is ignored.
     */
    @Override
    public void setPreference(String pref, boolean value)
    {
        switch (pref) {
            case "auto_video":
            {
                Intent intent = new Intent(getContext(), EmbedVideoActivity.class);
                intent.putExtra("is_featured", value);
                startActivity(intent);
                break;
            }
            case "auto_page":
            {
                Intent intent = new Intent(getContext(), WebviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("webview.type.page", "auto_redirect_page");
                intent.putExtra("is_featured", value);
                startActivity(intent);
                break;
            }
        }
    }
}
