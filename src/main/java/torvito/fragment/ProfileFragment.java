/*
 * Drives the main profile screen: a toolbar that shows the coin, gem or VIP balance above a tab
 * pager, plus the network refreshes, dialogs and logout flow behind it. All work runs through one
 * BackgroundWorker under string tags. executeTaskInBackground does the fetch for each tag, and
 * onTaskCompleted applies the result to the UI. Each onResume restarts the notice fetch, whose
 * completion runs the emulator, uninstall and update checks, then requests the profile and, once
 * per instance, loads the tabs. The profile result feeds the balance header, ad and chat setup,
 * the cashout dialog, child tab reloads and any pending page set on ProfileActivity. A logout
 * broadcast or a rejected profile ends in restartLogin, which wipes local state and opens a fresh
 * login task.
 */
package torvito.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import torvito.activity.EmbedVideoActivity;
import torvito.activity.GigsActivity;
import torvito.activity.LoginActivity;
import torvito.activity.LuckyDrawActivity;
import torvito.activity.PassiveVideoActivity;
import torvito.activity.ProfileActivity;
import torvito.activity.SettingsActivity;
import torvito.activity.WebviewActivity;
import torvito.adapter.ProfileAdapter;
import torvito.backend.AdBackend;
import torvito.backend.Link;
import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.Profile;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.Response;
import torvito.common.Ad;
import torvito.common.Facebook;
import torvito.common.Update;
import torvito.core.Analytics;
import torvito.core.App;
import torvito.core.BackgroundWorker;
import torvito.core.Config;
import torvito.core.Http;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.dialog.DebugDialog;
import torvito.dialog.MooDialog;
import moo.locker.util.EmulatorUtil;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.torvito.TorvitoAdTrackingService;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.synevik.library.core.Callback;
import com.synevik.library.core.SyneVik;
import com.synevik.library.core.models.user.HCUser;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.moo.cash.athena.R;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.AdColonyRewardedVideo;
import com.onesignal.a2;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import moo.locker.Locker;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements View.OnClickListener,
        BackgroundWorker.Callbacks, Update.Listener, TorvitoAdTrackingService.Listener,
        TabLayout.OnTabSelectedListener, MooDialog.Listener, Facebook.AccessTokenListener, SearchView.OnQueryTextListener,
        View.OnFocusChangeListener {

    /**
     * Holds the delayed logout restart, the restartLogin retry and the offer-tab selection. It is
     * bound to the looper of the thread that builds the fragment, and onDestroy removes all of its
     * callbacks so none of them runs after the fragment is gone.
     */
    private Handler handler = new Handler();
    /**
     * Cancelled in onPause and dismissed when a logout fails; both paths check it for null first.
     */
    private ProgressDialog logoutDialog;
    /**
     * Created in onCreate when a context exists. updateCoins, setTabBadge and checkInstallReward
     * create it themselves if it is still null when they run.
     */
    private SharedPreferencesUtil prefs;
    /**
     * Host callbacks, set in onAttach only when the context implements Listener and cleared in
     * onDestroy. While it is null, onResume returns before the purchase check and
     * onProfileResumed.
     */
    private Listener listener;

    /**
     * Set together with the INTERCOM_REGISTERED preference when an "intercom.register" task
     * completes.
     */
    private boolean intercomRegistered = false;

    private TextView profilePointView, vipText;
    private ImageView coinImageView;
    private ProgressBar coinProgressBar;

    /**
     * Built in onViewCreated. indexOfTab maps tab names such as offer, redeem or invite to pager
     * positions, and getFragmentCache exposes the child fragments for the reload loop after a
     * profile fetch.
     */
    private ProfileAdapter pagerAdapter;
    private LinearLayout container;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * A new instance is made and added in every onResume, and removed again in onPause, so only
     * one is attached at a time.
     */
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    private ProfileBackend profileBackend;
    /**
     * Written by the profile task in both the background and completion steps. It is read by the
     * header, the cashout dialog, ad setup and the synevik.register task, and stays null until the
     * first profile result arrives.
     */
    private ProfileResponse profileResponse;
    private AdBackend adBackend;
    private NoticeBackend noticeBackend;
    private LoginBackend loginBackend;
    /**
     * Starts from the cached notice in onAttach and is replaced on each successful notice fetch,
     * so profile handling can use a notice before the fresh one arrives.
     */
    private NoticeResponse noticeResponse;
    private BackgroundWorker backgroundWorker;

    /**
     * Makes the action bar setup, tab loading and first-tab choice run only for the first notice
     * this instance handles.
     */
    private boolean noticeHandled;
    /**
     * True from the start of purchase verification in onResume until its task completes. While it
     * is set, onResume starts no second check and the notice handler does not request the profile.
     */
    private boolean iapVerifying;
    private ProgressDialog verifyDialog;

    /**
     * Arguments of an update prompt that could not be shown at once. onComplete stores them with
     * pendingUpdate, and onDestroyed replays the prompt one time.
     */
    private boolean updateX, updateY, pendingUpdate;
    /**
     * Set in onCreate and cleared by the first handled notice, so the build-specific starting tab
     * is chosen only once.
     */
    private boolean firstLaunch;
    /**
     * True between onPause and onResume. It blocks the cashout dialog and immediate update prompts
     * while the screen is not in front.
     */
    private boolean paused;

    /**
     * Latest token from Facebook.refreshAccessToken. requestProfileItem adds it to the fetch only
     * when it is non-empty.
     */
    private String accessToken;

    /**
     * Last coin balance seen by updateCoins. A value of 0 means unknown, so it is reloaded from
     * the stored_coin preference.
     */
    private int storedCoin;

    private SearchView searchView;
    private MenuItem searchMenuItem;

    /**
     * Retry action of the failed-fetch snackbar. It passes no params, so this retry does not carry
     * the access token.
     */
    private void onRetryFetch(View view) {
        // refetch profileresponse
        backgroundWorker.restartTask("profile_backend.get_item", null, this);
    }

    /**
     * Posted 5 s after the server answers with an unsuccessful profile. It runs the full
     * restartLogin reset, which sends the user back to the login screen.
     */
    private void onLogoutRetry() {
        restartLogin();
    }

    /**
     * Applies a cached profile before the network reply by re-running onTabSelected for the
     * current tab and hiding the coin spinner. Position 0 is skipped, so with the first tab
     * selected the spinner stays as it was.
     */
    private void onProfileLoaded(ProfileResponse response) {
        if (response.profile != null && viewPager != null) {
            // refresh the selected tab
            int currentItem = viewPager.getCurrentItem();
            if (currentItem > 0) onTabSelected(tabLayout.getTabAt(currentItem));
            coinProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Gives every tab in the TabLayout's first child a layout weight of 1 so the tabs share the
     * width evenly, and installs the adapter's custom view on each tab. It is posted after
     * loadTabs in the notice handler, so the tabs exist when it runs.
     */
    private void equalizeTabWidths() {
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = slidingTabStrip.getChildAt(i);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();

            layoutParams.weight = 1;
            tab.setLayoutParams(layoutParams);

            if (getContext() != null) {
                pagerAdapter.setCustomTabView(tabLayout.getTabAt(i), getContext());
            }
        }
    }

    private Handler delayHandler;
    private Runnable delayedTask;

    /**
     * OK handler of the emulator dialog. It finishes the host activity unless the notice sets
     * allow_emulator. The dialog cannot be cancelled, so this handler is the only way out of it.
     */
    private void exitIfNotAllowed(final NoticeResponse response, DialogInterface dialog, int which) {
        final boolean allow = response.allow_emulator;
        if (allow) return;
        if (getActivity() != null) getActivity().finish();
    }

    /**
     * Callback handed to a2.A0 in updateAnalyticsUser. It calls a2.E("lite") only when the
     * received JSON has a "lite" key.
     */
    private static void applyLiteTag(JSONObject props) {
        if (props.has("lite")) {
            a2.E("lite");
        }
    }

    private String playerId;
    /**
     * Shown in place of all later notice handling when EmulatorUtil reports an emulator. The title
     * fills the sorry string with the app label.
     */
    private void showEmulatorDialog(final NoticeResponse response) {
        new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialog)).setCancelable(false)
                .setTitle(String.format(ResourcesUtil.getString(R.string.sorry), Utils.getAppLabel()))
                .setMessage(ResourcesUtil.getString(R.string.emulator_dialog_message))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    exitIfNotAllowed(response, dialog, which);
                }).show();
    }

    /**
     * Builds the spinner once and reuses it. It cannot be cancelled, so it stays until the
     * task_iap_verified completion calls dismissVerifyDialog.
     */
    private void showVerifyDialog() {
        if (verifyDialog == null) {
            verifyDialog = new ProgressDialog(getContext());
            verifyDialog.setIndeterminate(true);
            verifyDialog.setCancelable(false);
            verifyDialog.setMessage(ResourcesUtil.getString(R.string.payment_verify));
        }
        verifyDialog.show();
    }

    /**
     * Runs on the profile task. playerId must be set here before "synevik.register" reads it.
     */
    private void updateAnalyticsUser(ProfileResponse response) {
        a2.I(false);
        // The police and lite tags are set only when a notice is available; the app id and member
        // id are set on every call.
        if (noticeResponse != null) {
            a2.E1("is_police", String.valueOf(noticeResponse.is_police));
            a2.A0(ProfileFragment::applyLiteTag);
        }
        a2.E1("app_id", Utils.getPackageName());
        a2.E1("member_id", response.profile.uid + "");
        playerId = a2.b0().a();
    }

    /**
     * Shows the cashout proof dialog at most once per stored image. It needs a live activity, a
     * cashback_image preference and an unpaused screen, and it clears cashback_image afterwards.
     * It reads profileResponse.profile without a check, which holds because its only caller is the
     * successful-profile branch of onTaskCompleted.
     */
    private void showCashoutDialog() {
        String cashoutImgUrl = prefs.getString("cashback_image", null);
        // Also kept in the field: onComplete holds update prompts back while it is set, and
        // onAction uses it as the invite link.
        cashbackUrl = prefs.getString("cashback_url", null);
        String cashoutName = prefs.getString("cashout_name", null);
        String cashoutCoin = prefs.getString("cashout_coins", null);
        String cashoutGem = prefs.getString("cashout_gem", null);

        if ((getActivity() != null &&
                !getActivity().isFinishing()) &&
                cashoutImgUrl != null && !paused) {
            // show cashout dialog
            Bundle cashoutBundle = new Bundle();
            cashoutBundle.putString("dialog_type", "dialog_cashout");
            cashoutBundle.putString("cashout_image_url", cashoutImgUrl);
            // The image fills its parent only when a cashback link exists.
            cashoutBundle.putBoolean("cashout_image_fill_parent",
                    cashbackUrl != null);
            if (cashoutName != null) {
                // Coins win over gems. If both are missing, the argument passed to the format is
                // null.
                String coins = cashoutCoin != null ? cashoutCoin + " " + ResourcesUtil.getString(R.string.coin)
                        : cashoutGem != null ? cashoutGem + " " + ResourcesUtil.getString(R.string.gem) : null;
                // The third argument is the referral total. For example, referral_gem 5 times
                // referral_gem_steps 4 gives 20. The fourth argument is lifetime_earned.
                String cashoutDialogContent = String.format(
                        ResourcesUtil.getString(R.string.cashout_dialog_content),
                        cashoutName, coins, profileResponse.profile.referral_gem * profileResponse.profile.referral_gem_steps, profileResponse.profile.lifetime_earned);
                if (cashoutDialogContent != null) {
                    cashoutBundle.putString("dialog_content", cashoutDialogContent);
                }
                // Name and coin count are cleared so the text part is used once. The gem count is
                // left in place.
                prefs.putString("cashout_name", null);
                prefs.putString("cashout_coins", null);
            }
            if (getFragmentManager() != null) {
                // The dialog gets this fragment as its listener, and onAction handles the
                // dialog_cashout id that matches the dialog_type set above.
                MooDialog cashoutDialog = MooDialog.newInstance(ProfileFragment.this, cashoutBundle);
                cashoutDialog.show(getFragmentManager(), "cashout_proof_dialog");
            }
            prefs.putString("cashback_image", null);
        }
    }

    /**
     * A null bundle becomes an empty one, so instances made here always have arguments.
     */
    public static ProfileFragment newInstance(final Bundle bundle) {
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(null == bundle ? new Bundle() : bundle);
        return profileFragment;
    }

    /**
     * Does nothing before onAttach has created the worker. It is called from the notice handler
     * and after purchase verification.
     */
    public void requestProfileItem() {
        if (backgroundWorker != null) {
            Bundle bundle = new Bundle();
            // The token goes into the bundle only when onTokenRefreshed has already delivered a
            // non-empty one.
            if (null != accessToken && !accessToken.isEmpty()) {
                bundle.putString("fb_access_token", accessToken);
            }
            backgroundWorker.restartTask("profile_backend.get_item", bundle, this);
        }
    }

    private String cashbackUrl;

    /**
     * Each tag must match a restartTask call in this class. "profile_backend.get_item" sets
     * profileResponse and playerId, which "synevik.register" reads later, so registration must
     * only start after a successful profile fetch.
     */
    @Override public Result executeTaskInBackground(String tag, Bundle params) {
        switch (tag) {
            case "profile_backend.get_item":
                // show the cached profile first
                ProfileResponse cached = ProfileBackend.loadProfile();
                if (cached != null && cached.success) {
                    new Handler(Looper.getMainLooper()).post(() -> onProfileLoaded(cached));
                }
                // params is null when the fetch comes from onRetryFetch, or carries
                // fb_access_token when it comes from requestProfileItem.
                Result result = profileBackend.fetchProfile(params);
                if (result.isSuccess()) {
                    // Stored here already so updateAnalyticsUser and the later synevik.register
                    // task can read it; onTaskCompleted assigns the same object again.
                    profileResponse = (ProfileResponse) result.getData();
                    if (null != profileResponse && profileResponse.success) {
                        // Update analytic for user
                        updateAnalyticsUser(profileResponse);
                        try {
                            // The UK number format reads grouping commas, so "1,234" parses to
                            // 1234. A ParseException skips the referral and listener steps below.
                            NumberFormat nf = NumberFormat.getNumberInstance(Locale.UK);
                            int user_coin = nf.parse(profileResponse.profile.coin).intValue();
                            int default_referrer_coin = nf.parse(profileResponse.profile.default_referrer_coin).intValue();

                            // -1 means nothing is stored yet. The profile's enable_referral_sdk is
                            // copied into prefs once, and the stored value is used from then on.
                            int enableReferralSDK = prefs.getInt("enable_referral", -1);
                            if (enableReferralSDK < 0 && profileResponse.profile.enable_referral_sdk != null) {
                                enableReferralSDK = profileResponse.profile.enable_referral_sdk;
                                prefs.putInt("enable_referral", enableReferralSDK);
                            }
                            // For example, coin "1,200" and default_referrer_coin "1,000" send the
                            // data, with the referral flag true only when the stored value is 1.
                            if (user_coin >= default_referrer_coin && getContext() != null)
                                Ad.sendMoolockerData(getContext(), enableReferralSDK == 1);

                            // Listen service result
                            TorvitoAdTrackingService.setServiceListener(this);
                        } catch (ParseException e) { /* skip */ }
                    }
                }
                return result;

            case "profile_backend.get_notice":
                return noticeBackend.fetchNotice();

            case "login_backend.logout":
                return loginBackend.logoutVerified();

            case "task_iap_verified":
                // iap_pid holds the name of another preference, and that preference holds the
                // purchase id. For example, iap_pid "k" sends the value stored under "k". An empty
                // id breaks out of the switch and returns null.
                String pid = prefs.getString(prefs.getString("iap_pid", ""), "");
                if (!pid.isEmpty()) {
                    return profileBackend.postQuery(pid);
                }
                break;

            case "task_isntalled_reward":
                // The build flag picks the ty value appended to Link.updateUrl.
                String ty = Config.UPGRADE_BUILD ? "upgrade" : "update";
                return profileBackend
                        .updateGem(Link.updateUrl + "view=json&op=install&ty=" + ty);

            case "profile_backend.get_all_ads":
                return adBackend.getAds();

            case "synevik.register":
                // Reads profileResponse without a null check. It is only started from
                // checkSyneVikUnread, which runs in the successful-profile branch of
                // onTaskCompleted after the background step has set the field.
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.UK);
                String profileUrl = "http://admin.example/admin/?ty=profile&mid=";
                if (Config.useStagingServer)
                    profileUrl = "http://staging.example/admin/?ty=profile&mid=";
                Profile profile = profileResponse.profile;
                // now prepare data
                Map<String, Object> customData = new HashMap<>() ;
                customData.put("package", Utils.getPackageName());
                try {
                    // A parse failure only leaves coins out of the map; the rest is still sent.
                    customData.put("coins", nf.parse(profile.coin).intValue());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                customData.put("stats_clicks", profile.stats != null ? profile.stats.click : 0);
                customData.put("language", Utils.getLanguageCode());
                customData.put("gems", profile.gems);
                customData.put("profile", profileUrl + profile.uid + "&sid=" + profile.sid);
                // An empty geo falls back to the device's country code.
                customData.put("location", profile.geo.isEmpty() ? Utils.getCountryCode2() : profile.geo);
                customData.put("impressions", profile.stats != null ? profile.stats.impression : "");
                customData.put("player_id", playerId);
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // joined is in seconds. Multiplying by the long literal 1000L gives milliseconds
                // in long arithmetic, for example 86,400 s becomes 86,400,000 ms.
                Logger.debug(new Date(profile.joined * 1000L).toString());
                customData.put("register", simpleDateFormat.format(new Date(profile.joined * 1000L)));
                StringBuilder username = new StringBuilder();
                // Staff accounts get a "[TEST] " prefix on the name sent to SyneVik.
                if (profile.is_staff) {
                    username.append("[TEST] ");
                }
                username.append(profileResponse.profile.u_name);
                // Sends the uid, the name with any prefix, the mail and the custom map. This case
                // then breaks and the task returns null.
                SyneVik.updateUser(new HCUser.Builder()
                        .withUserId(String.valueOf(profileResponse.profile.uid))
                        .withName(username.toString())
                        .withEmail(profileResponse.profile.u_mail)
                        .withCustomData(customData)
                        .build());
                break;
        }
        // Reached by synevik.register and by task_iap_verified with an empty id; those completions
        // get a null result.
        return null;
    }

    @Override public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * TabLayout calls this, and it is also called directly from onProfileLoaded and the profile
     * completion to refresh the header for the current tab.
     */
    @Override public void onTabSelected(TabLayout.Tab tab) {
        if (null == tab) return;
        int position = tab.getPosition();

        // When this is called directly, select() brings TabLayout in line. For a tab that is
        // already selected, TabLayout reports a reselect instead, and onTabReselected ignores it.
        tab.select();
        // Hides the tab's badge. setTabBadge then stores when the badge may show again.
        setTabBadge(position, false, null);

        // On GEM_BUILD, the play and invite tabs show the gem image and the gem count. Every other
        // tab, and every tab on other builds, shows either the VIP label or the profile's coin
        // image, together with the coin count.
        if (null != pagerAdapter &&
                (position == pagerAdapter.indexOfTab("play") ||
                        position == pagerAdapter.indexOfTab("invite")) &&
                Config.GEM_BUILD) {
            if (null != coinImageView && null != vipText) {
                coinImageView.setVisibility(View.VISIBLE);
                vipText.setVisibility(View.GONE);
                App.getPicasso().load(R.drawable.img_gem_display).into(coinImageView);
                if (null != profileResponse) {
                    updateCoins(profileResponse.profile.gems);
                }
            }
        } else {
            if (null != coinImageView && null != vipText) {
                if (null != profileResponse && null != profileResponse.profile &&
                        profileResponse.profile.is_vip) {
                    coinImageView.setVisibility(View.GONE);
                    vipText.setVisibility(View.VISIBLE);
                } else {
                    coinImageView.setVisibility(View.VISIBLE);
                    vipText.setVisibility(View.GONE);
                    if (null != profileResponse && null != profileResponse.profile) {
                        App.getPicasso().load(profileResponse.profile.coin_image)
                                .placeholder(R.drawable.img_coin_completed)
                                .error(R.drawable.img_coin_completed)
                                .into(coinImageView);
                    }
                }
                if (null != profileResponse) {
                    if (null != profileResponse.profile)
                        updateCoins(profileResponse.profile.coin);
                }
            }
        }

    }

    /**
     * Shows the given text, then compares the parsed profile coin balance with the last stored one
     * and logs the difference through the app events logger. The comparison uses profile.coin even
     * when gems are displayed. For example, stored 1000 and now 3500 gives addition 2500, logged
     * as a purchase of 2.5 USD. Stored 3500 and now 3000 gives spend 500, logged as
     * fb_mobile_spent_credits with 500.
     */
    private void updateCoins(String coins) {
        // The text is set only once the pager exists, that is, after onViewCreated.
        if (viewPager != null) profilePointView.setText(coins);
        if (null != profileResponse && null != profileResponse.profile
                && null != profileResponse.profile.coin
                && getContext() != null) {
            try {
                if (null == prefs) {
                    prefs = new SharedPreferencesUtil(getContext());
                }
                NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.UK);
                int coin = numberFormat.parse(profileResponse.profile.coin).intValue();
                // Zero doubles as unknown, so it is reloaded from stored_coin. If the stored value
                // is still 0, no event is logged and only the new balance is saved.
                if (storedCoin == 0) {
                    storedCoin = prefs.getInt("stored_coin", 0);
                }
                if (storedCoin != 0) {
                    int addition = coin - storedCoin;
                    int spend = storedCoin - coin;
                    if (addition > 0) {
                        Logger.debug("facebook analytics logPurchase");
                        Analytics.getAppEventsLogger().logPurchase(
                                BigDecimal.valueOf((float) addition / 1000.0),
                                Currency.getInstance("USD"));
                    }
                    if (spend > 0) {
                        Logger.debug("facebook analytics spent credit");
                        Analytics.getAppEventsLogger().logEvent(
                                "fb_mobile_spent_credits", spend);
                    }
                }
                // Saved even when no event was logged, so the next call compares against this
                // balance.
                prefs.putInt("stored_coin", coin);
                storedCoin = coin;
            } catch (ParseException e) {
                /* Never mind. Keep mum. */
            }
        }
    }

    /**
     * Applies each tag's result; the cases match the tags handled in executeTaskInBackground, plus
     * intercom.register.
     */
    @Override public void onTaskCompleted(String tag, Result result) {
        switch (tag) {
            case "profile_backend.get_item":
                if (result.isSuccess()) {
                    profileResponse = (ProfileResponse) result.getData();
                    if (null != profileResponse) {
                        if (profileResponse.success) {
                            // The host is told first, before the rest of the profile handling.
                            listener.onSettingsClosed();
                            // The ad setup runs only on the first successful profile of this
                            // instance.
                            initMopubRewarded();
                            if (profileResponse.profile.synevik) {
                                checkSyneVikUnread();
                            }
                            // The locker setup needs a notice. The cast expects the host to be a
                            // ProfileActivity.
                            if (getActivity() != null && !getActivity().isFinishing() && noticeResponse != null) {
                                ProfileActivity activity = (ProfileActivity) getActivity();
                                activity.configureLocker(noticeResponse.lockscreen_app_priority,
                                        noticeResponse.allow_lockscreen_app_priority,
                                        profileResponse.profile.upgrade_reward,
                                        profileResponse.profile.intercom,
                                        profileResponse.profile.synevik);
                            }
                            // Starts the install reward task when the app's update time differs
                            // from the stored one.
                            checkInstallReward();
                            // The VIP label replaces the coin image for VIP users on non-gem
                            // builds, and on gem builds when redeem, community or earn is the
                            // current page. In every other case the profile's coin image is
                            // loaded, with the local coin image as placeholder and on error.
                            if (pagerAdapter != null && profileResponse.profile.is_vip
                                    && (viewPager.getCurrentItem() == pagerAdapter.indexOfTab("redeem")
                                        || viewPager.getCurrentItem() == pagerAdapter.indexOfTab("community")
                                        || viewPager.getCurrentItem() == pagerAdapter.indexOfTab("earn")
                                        || !Config.GEM_BUILD)) {
                                vipText.setVisibility(View.VISIBLE);
                                coinImageView.setVisibility(View.GONE);
                            } else {
                                App.getPicasso().load(profileResponse.profile.coin_image)
                                        .placeholder(R.drawable.img_coin_completed)
                                        .error(R.drawable.img_coin_completed)
                                        .into(coinImageView);
                                coinImageView.setVisibility(View.VISIBLE);
                                vipText.setVisibility(View.GONE);
                            }

                            // Lite builds never show the cashout dialog.
                            if (!Config.LITE_BUILD) {
                                showCashoutDialog();
                            }
                            // Each cached child fragment reloads according to its type: web views
                            // reload if needed, offer tabs load offers with the activity, and
                            // history tabs reload their history. Other types are left alone.
                            if (pagerAdapter != null) {
                                SparseArray<Fragment> sparseArray = pagerAdapter.getFragmentCache();
                                int size = sparseArray.size();

                                for (int index = 0; index < size; index++) {
                                    Object fragment = sparseArray.valueAt(index);

                                    if (fragment instanceof ExtendWebViewFragment) {
                                        ((ExtendWebViewFragment) fragment).reloadIfNeeded();
                                    } else if (fragment instanceof ProfileOfferTabFragment) {
                                        ((ProfileOfferTabFragment) fragment).loadOffers(getActivity());
                                    } else if (fragment instanceof ProfileHistoryTabFragment) {
                                        ((ProfileHistoryTabFragment) fragment).reloadHistory();
                                    }
                                }
                            }
                            // Open the pending page or offerwall
                            String uid = String.valueOf(profileResponse.profile.uid);
                            // pendingPage is used once. The matching tab or screen opens and the
                            // field is set to null; unknown values only clear it.
                            if (ProfileActivity.pendingPage != null && !ProfileActivity.pendingPage.isEmpty()) {
                                switch (ProfileActivity.pendingPage) {
                                    case "offer":
                                        viewPager.setCurrentItem(pagerAdapter.indexOfTab("offer"));
                                        break;
                                    case "community":
                                        viewPager.setCurrentItem(pagerAdapter.indexOfTab("community"));
                                        break;
                                    case "history":
                                        viewPager.setCurrentItem(pagerAdapter.indexOfTab("history"));
                                        break;
                                    case "redeem":
                                        viewPager.setCurrentItem(pagerAdapter.indexOfTab("redeem"));
                                        break;
                                    case "invite":
                                        viewPager.setCurrentItem(pagerAdapter.indexOfTab("invite"));
                                        break;
                                    case "contact":
                                        Utils.openSupportChat(getContext());
                                        break;
                                    case "faq":
                                        Intent faqIntent = new Intent(getContext(), WebviewActivity.class);
                                        faqIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        faqIntent.putExtra("webview.type.page", "faq.page");
                                        startActivity(faqIntent);
                                        break;
                                    // Switches to the offer tab first, so the video screen opens
                                    // on top of it.
                                    case "video":
                                        viewPager.setCurrentItem(pagerAdapter.indexOfTab("offer"));
                                        startActivity(new Intent(getContext(), PassiveVideoActivity.class));
                                        break;
                                    case "gigs":
                                        viewPager.setCurrentItem(pagerAdapter.indexOfTab("offer"));
                                        Intent gigsIntent = new Intent(getContext(), GigsActivity.class);
                                        gigsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(gigsIntent);
                                        break;
                                    case "adscendmedia":
                                        Ad.showAdscendOffers(getActivity(), uid);
                                        break;
                                    case "peanutlabs":
                                        Ad.showPeanutlabsOffers(getActivity(), uid);
                                        break;
                                    case "pollfish":
                                        Ad.showPollfishSurvey(getActivity(), uid);
                                        break;
                                    case "luckyDraw":
                                        viewPager.setCurrentItem(pagerAdapter.indexOfTab("redeem"));
                                        Intent intent = new Intent(getContext(), LuckyDrawActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        break;
                                    default:
                                        break;
                                }
                                ProfileActivity.pendingPage = null; // null old state
                            }
                            // Refreshes the header for whichever tab is now current, including one
                            // chosen from pendingPage.
                            onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem()));
                            // This early return skips the spinner hide at the end of the case.
                            if (noticeResponse != null && noticeResponse.shutdown && getActivity() != null) {
                                // shutdown switch activated
                                Utils.showShutdownDialog(getActivity(), false);
                                return;
                            }
                        } else {
                            // The server answered but refused the profile. Its message stays on
                            // screen, and restartLogin runs 5 s later through onLogoutRetry.
                            Snackbar.make(container, profileResponse.message, Snackbar.LENGTH_INDEFINITE).show();
                            handler.postDelayed(this::onLogoutRetry, 5000);
                        }
                    }
                } else {
                    // A failed request offers Retry, which restarts the fetch through
                    // onRetryFetch.
                    if (getContext() != null) {
                        Snackbar.make(container, result.getMessage(), Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.retry, this::onRetryFetch).show();
                    }
                }
                // Runs on every path of this case except the shutdown return.
                coinProgressBar.setVisibility(View.GONE);
                break;

            case "profile_backend.get_notice":
                if (result.isSuccess()) {
                    noticeResponse = (NoticeResponse) result.getData();
                    if (noticeResponse != null) {
                        // On an emulator, only the blocking dialog is shown; no uninstall, update,
                        // profile or tab work follows.
                        if (EmulatorUtil.isEmulator()) {
                            showEmulatorDialog(noticeResponse);
                            return;
                        }
                        // first, start uninstall dialog
                        if (noticeResponse.uninstall != null) {
                            for (String pkg : noticeResponse.uninstall) {
                                if (Utils.isPackageInstalled(pkg)) {
                                    Update.showUninstallPrompt(getContext(), pkg);
                                    return;
                                }
                            }
                        }
                        // second, start update dialog
                        Update.checkMigrate(getContext(), noticeResponse, this);
                        // third, start fetch profile
                        if (ProfileBackend.isProfileExists() && !iapVerifying) {
                            // fetch profile while logged in and no purchase is being verified
                            requestProfileItem();
                        }
                        // Runs only for the first handled notice of this instance: action bar
                        // setup, tab loading and the first-tab choice.
                        if (!noticeHandled) {
                            noticeHandled = true;
                            AppCompatActivity activity = (AppCompatActivity) getActivity();
                            // Non-police, non-lite builds turn the up button into a tinted help
                            // icon. onOptionsItemSelected opens the FAQ when android.R.id.home is
                            // tapped.
                            if (!noticeResponse.is_police && activity != null && !activity.isFinishing()
                                    && !Config.LITE_BUILD) {
                                ActionBar actionBar = activity.getSupportActionBar();
                                if (actionBar != null) {
                                    actionBar.setTitle(null);

                                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_help, null);
                                    drawable = DrawableCompat.wrap(drawable);
                                    DrawableCompat.setTint(drawable, ResourcesUtil.getColor(R.color.text));

                                    actionBar.setHomeAsUpIndicator(drawable);
                                    actionBar.setDisplayShowTitleEnabled(true);
                                    actionBar.setDisplayHomeAsUpEnabled(true);
                                }
                                // Makes onCreateOptionsMenu run again for the new action bar
                                // state.
                                activity.invalidateOptionsMenu();
                            }
                            // Tabs are loaded before equalizeTabWidths is posted, so the posted
                            // call sees the new tabs.
                            pagerAdapter.loadTabs(getContext());
                            tabLayout.post(this::equalizeTabWidths);
                            // The build flags pick the start tab in this order: play on gem
                            // builds, shop on shop builds, draws on draws builds, otherwise the
                            // offer tab after 500 ms when OFFER_TAB_FIRST is set.
                            if (firstLaunch) {
                                firstLaunch = false;
                                if (Config.GEM_BUILD) {
                                    viewPager.setCurrentItem(pagerAdapter.indexOfTab("play"));
                                    App.getPicasso().load(R.drawable.img_gem_display).into(coinImageView);
                                } else if (Config.SHOP_BUILD) {
                                    viewPager.setCurrentItem(pagerAdapter.indexOfTab("shop"));
                                } else if (Config.DRAWS_BUILD) {
                                    viewPager.setCurrentItem(pagerAdapter.indexOfTab("draws"));
                                } else if (Config.OFFER_TAB_FIRST) {
                                    handler.postDelayed(this::selectOfferTab, 500);
                                }
                            }
                        }
                    }
                } else {
                    // Retry restarts the notice task with the same tag.
                    if (getContext() != null) {
                        Snackbar.make(container, result.getMessage(), Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.retry, view -> backgroundWorker.restartTask("profile_backend.get_notice", null, this)).show();
                    }
                }
                break;

            case "task_iap_verified":
                // The result is null when no purchase id was stored. The id entry and its pointer
                // key are removed only on success, so a failed check runs again on the next
                // onResume.
                if (null != result && result.isSuccess()) {
                    prefs.remove(prefs.getString("iap_pid", ""));
                    prefs.remove("iap_pid");
                    Response queryResponse = (Response) result.getData();
                    if (null != queryResponse && queryResponse.success) {
                        Utils.showToast(ResourcesUtil.getString(R.string.payment_success), getActivity());
                    }
                }
                // The profile is fetched here because the notice handler skips the fetch while
                // iapVerifying is true.
                if (ProfileBackend.isProfileExists()) {
                    requestProfileItem();
                }
                // Cleared whatever the outcome, so onResume can start a new check.
                iapVerifying = false;
                dismissVerifyDialog();
                break;

            case "intercom.register":
                // Both the field and the preference are set only when prefs exists.
                if (null != prefs) {
                    prefs.putBoolean("INTERCOM_REGISTERED", true);
                    intercomRegistered = true;
                }
                break;

            case "login_backend.logout":
                // Waits 3 s before restartLogin. loggingOut stays true in the meantime, so
                // onResume keeps returning early.
                if (result.isSuccess()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProfileFragment.this.restartLogin();
                        }
                    }, 3000);
                } else {
                    // On failure the dialog is dropped, the error is shown, the profile stays
                    // marked as existing, and loggingOut is cleared so onResume works again.
                    if (logoutDialog != null && logoutDialog.isShowing()) {
                        logoutDialog.dismiss();
                        logoutDialog = null;
                    }
                    int message = result.isSuccess() ? R.string.logout_success : R.string.logout_error;
                    Utils.showSnackbarOnView(ResourcesUtil.getString(message), container);
                    ProfileBackend.setProfileExists(!result.isSuccess());
                    loggingOut = false;
                }
                break;
        }
    }

    @Override public void onDestroyed() {
        // clear the cashback url, then show a deferred update dialog
        prefs.putString("cashback_url", null);

        // pendingUpdate is reset before the prompt is shown, so the prompt is not replayed.
        if (pendingUpdate) {
            pendingUpdate = false;
            Update.showUpdatePrompt(getActivity(), noticeResponse, updateX, updateY, this);
        }
    }

    @Override public void onAction(String id) {
        switch (id) {
            case "dialog_cashout":
                // Sets invite_url to the cashback URL on the object returned by loadProfile
                // before sharing.
                ProfileResponse response = ProfileBackend.loadProfile();
                // Sharing needs both invite_code and charge_credits on the cached profile;
                // otherwise the action does nothing.
                if (response != null && response.profile.invite_code != null
                        && response.profile.charge_credits != null) {
                    // use the cashback url as invite url
                    if (cashbackUrl != null) response.profile.invite_url
                            = cashbackUrl;
                    Utils.shareInvite(getContext(), response);
                }
                break;
        }
    }

    /**
     * Forwards to the host's onDismissRequested when a host listener is attached.
     */
    @Override public void onForceDismiss() {
        if (listener != null) {
            listener.onDismissRequested();
        }
    }

    /**
     * Stores the token for the next requestProfileItem. A fetch that has already started is not
     * changed.
     */
    @Override public void onTokenRefreshed(String token) {
        accessToken = token;
    }

    /**
     * The token refresh starts once the host activity exists, and its result arrives in
     * onTokenRefreshed.
     */
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Facebook.refreshAccessToken(this);
    }

    /**
     * Clearing RETRY_TRACKING records that tracking succeeded. onTorvitoError sets it so tracking
     * can be retried.
     */
    @Override public void onTorvitoComplete(String statusLine) {
        Logger.debug(statusLine);
        // all is good, update RETRY_TRACKING flag
        prefs.putBoolean("RETRY_TRACKING", false);
    }

    @Override public void onTorvitoError(String statusLine) {
        // Uses the member uid, or 0 before any profile is known.
        Analytics.logGaEvent("Referral", "tracking url",
                "member:" + (profileResponse != null ? profileResponse.profile.uid : 0) + ", error:" + statusLine);
        // something goes wrong, ready to retry
        prefs.putBoolean("RETRY_TRACKING", true);
    }

    /**
     * Builds the worker and its backends before any task can run. Each backend is first looked up
     * in the worker's data under its key, and is created and stored there only when missing. The
     * cached notice is loaded for early profile handling. Both receivers registered here are
     * unregistered in onDetach.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Listener) {
            listener = (Listener) context;
        }

        // Without an activity no worker or backends are made, and later restartTask calls would
        // need them.
        if (getActivity() != null) {
            backgroundWorker = new BackgroundWorker(getActivity());

            // Create a back end if there isn't one
            profileBackend = (ProfileBackend) backgroundWorker.getData("profile_backend");
            if (null == profileBackend) {
                profileBackend = new ProfileBackend(getContext());
                backgroundWorker.putData("profile_backend", profileBackend);
            }

            adBackend = (AdBackend) backgroundWorker.getData("profile_ad_backend");
            if (null == adBackend) {
                adBackend = new AdBackend();
                backgroundWorker.putData("profile_ad_backend", adBackend);
            }

            noticeBackend = (NoticeBackend) backgroundWorker.getData("profile_notice_backend");
            if (null == noticeBackend) {
                noticeBackend = new NoticeBackend();
                backgroundWorker.putData("profile_notice_backend", noticeBackend);
            }

            loginBackend = (LoginBackend) backgroundWorker.getData("profile_fragment_backend");
            if (null == loginBackend) {
                loginBackend = new LoginBackend();
                backgroundWorker.putData("profile_fragment_backend", loginBackend);
            }
        }

        // Gives the profile handler a notice to use before the first fresh notice arrives.
        noticeResponse = NoticeBackend.getCachedNotice();

        if (getContext() != null) LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(refreshReceiver, new IntentFilter("force_refresh"));

        if (getContext() != null) LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(logoutReceiver, new IntentFilter("setting_activit_logout"));
    }

    /**
     * The coin image and VIP label open the debug dialog in the child fragment manager. The points
     * text opens EmbedVideoActivity.
     */
    @Override public void onClick(View view) {
        if (view.getId() == R.id.coin || view.getId() == R.id.vip) {
            DebugDialog.newInstance(null).show(getChildFragmentManager(), "debug");
        } else if (view.getId() == R.id.profile_point) {
            startActivity(new Intent(getContext(), EmbedVideoActivity.class));
        }
    }

    /**
     * Result of Update.checkMigrate. A forced update is shown now only when no cashback link is
     * set and the screen is in front; otherwise its two flags are kept and onDestroyed shows it
     * later. Non-forced results do nothing.
     */
    @Override public void onComplete(boolean forced, boolean force2, boolean force3) {
        if (forced && cashbackUrl == null && !paused) {
            Update.showUpdatePrompt(getActivity(), noticeResponse, force2, force3, this);
        } else if (forced) {
            updateX = force2;
            updateY = force3;
            pendingUpdate = true;
        }
    }

    /**
     * Triggered by the setting_activit_logout local broadcast. It sets loggingOut before starting
     * the logout, so onResume does nothing while the logout runs.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (getContext() == null) return;
            loggingOut = true;
            backgroundWorker.restartTask("login_backend.logout", null, ProfileFragment.this);
        }
    };

    /**
     * The force_refresh broadcast re-runs the notice fetch. When a profile exists and no purchase
     * is being verified, that fetch refetches the profile.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            backgroundWorker.restartTask("profile_backend.get_notice", null, ProfileFragment.this);
        }
    };

    private boolean loggingOut = false; // set when logout is requested from settings

    /**
     * setHasOptionsMenu makes onCreateOptionsMenu run for this fragment.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // analytic
        Analytics.setCurrentScreen(getActivity(), "ProfileFragment");

        if (getContext() != null) prefs = new SharedPreferencesUtil(getContext());

        // Read and cleared by the first handled notice.
        firstLaunch = true;
    }

    @Override public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            searchView.setQueryHint(getString(R.string.search));
        } else {
            // Losing focus collapses the search action view.
            MenuItemCompat.collapseActionView(searchMenuItem);
        }
    }

    /**
     * Collapses search, opens the cashback web page with the query, and moves the pager to
     * position 1. Returning true marks the submit as handled.
     */
    @Override public boolean onQueryTextSubmit(String query) {
        MenuItemCompat.collapseActionView(searchMenuItem);
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("webview.type.page", "cashback_page");
        intent.putExtra("query", query);
        startActivity(intent);

        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
        return true;
    }

    /**
     * Returning false leaves typing to the SearchView's own handling.
     */
    @Override public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items from earlier calls, so invalidateOptionsMenu does not add duplicates.
        menu.clear();

        inflater.inflate(R.menu.menu_profile, menu);

        Drawable drawable = menu.findItem(R.id.menu_profile_settings).getIcon();
        drawable = DrawableCompat.wrap(drawable);
        int color = ContextCompat.getColor(getContext(), R.color.text);
        DrawableCompat.setTint(drawable, color);
        menu.findItem(R.id.menu_profile_settings).setIcon(drawable);

        searchMenuItem = menu.findItem(R.id.search);
        // Search is visible only on shop builds; on other builds its icon is still tinted.
        searchMenuItem.setVisible(Config.SHOP_BUILD);
        if (!Config.SHOP_BUILD) {
            Drawable searchIcon = DrawableCompat.wrap(searchMenuItem.getIcon());
            color = ContextCompat.getColor(getContext(), R.color.text);
            DrawableCompat.setTint(searchIcon, color);
            menu.findItem(R.id.search).setIcon(searchIcon);
        }

        if (searchMenuItem != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            if (searchView != null) {
                // Finds the search text field through the search_src_text id so its hint can be
                // drawn in white.
                AutoCompleteTextView id = (SearchView.SearchAutoComplete) searchView.findViewById(com.facebook.login.R.id.search_src_text);
                if (id != null) {
                    id.setHintTextColor(Color.WHITE);
                }
                searchView.setIconifiedByDefault(true);
                searchView.setOnQueryTextListener(this);
                searchView.setOnQueryTextFocusChangeListener(this);
            }
        }
    }

    /**
     * Installs the toolbar as the action bar with no title and no up button; the notice handler
     * may add the help up button later. The coin spinner starts visible and is hidden once a
     * profile, cached or fresh, is handled.
     */
    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        this.container = view.findViewById(R.id.container);

        Toolbar toolbar = view.findViewById(R.id.profile_toolbar);
        AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
        if (null != compatActivity) {
            compatActivity.setSupportActionBar(toolbar);

            ActionBar actionBar = compatActivity.getSupportActionBar();
            if (null != actionBar) {
                actionBar.setTitle(null);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }

        profilePointView = view.findViewById(R.id.profile_point);
        profilePointView.setOnClickListener(this);

        coinProgressBar = view.findViewById(R.id.profile_coin_progress_bar);
        coinProgressBar.setVisibility(View.VISIBLE);

        coinImageView = view.findViewById(R.id.coin);
        vipText = view.findViewById(R.id.vip);
        coinImageView.setOnClickListener(this);
        vipText.setOnClickListener(this);

        ImageView imageView = view.findViewById(R.id.profile_bg);
        // Plain-header builds drop the header image and fill the background with the primary
        // colour.
        if (Config.PLAIN_HEADER) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundColor(ResourcesUtil.getColor(R.color.primary));
        }

        return view;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Home is the help icon set in the notice handler, and it opens the FAQ page.
        if (itemId == android.R.id.home) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("webview.type.page", "faq.page");
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_profile_settings) {
            if (null != getContext()) startActivity(new Intent(getContext(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes three backends from the worker's data, drops the listener, resets the Update
     * triggers and clears the tabs.
     */
    @Override public void onDestroy() {
        super.onDestroy();

        backgroundWorker.removeData("profile_backend");
        backgroundWorker.removeData("profile_ad_backend");
        backgroundWorker.removeData("profile_notice_backend");

        listener = null;

        // Release triggers
        Update.reset();
        pagerAdapter.clearTabs();

        // Drops the pending delayed callbacks so no restartLogin, retry or tab selection runs
        // after destroy.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (delayHandler != null) delayHandler.removeCallbacks(delayedTask);
    }

    /**
     * Called when the Fragment is no longer resumed.  This is generally
     * tied to {@link Activity#onPause() Activity.onPause} of the containing
     * Activity's lifecycle.
     */
    @Override public void onPause() {
        super.onPause();
        // Holds the cashout dialog and immediate update prompts back until onResume.
        paused = true;
        if (logoutDialog != null) logoutDialog.cancel();

        // These listeners are added again in onResume, which builds a new page-change listener
        // each time.
        tabLayout.removeOnTabSelectedListener(this);
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }
    /**
     * Called when the Fragment is resumed.  This is generally
     * tied to {@link Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @Override public void onResume() {
        super.onResume();

        // During a logout, none of the steps below run, so paused stays true and the listeners are
        // not re-added.
        if (loggingOut) return;

        paused = false;

        // ProfileActivity flags jump to fixed positions 0, 2 and 3, and only the first flag that
        // is set is handled on each resume. The invite case casts the item at position 3 to
        // ProfileInviteTabFragment and refreshes it.
        if (ProfileActivity.redeemOpen) {
            viewPager.setCurrentItem(0);
            ProfileActivity.redeemOpen = false;
        } else if (ProfileActivity.historyOpen) {
            viewPager.setCurrentItem(2);
            ProfileActivity.historyOpen = false;
        } else if (ProfileActivity.inviteOpen) {
            viewPager.setCurrentItem(3);
            ((ProfileInviteTabFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).onRefresh();
            ProfileActivity.inviteOpen = false;
        }

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // Check notice and update data
        backgroundWorker.restartTask("profile_backend.get_notice", null, this);

        tabLayout.addOnTabSelectedListener(this);
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Without a listener there is nothing more to do
        if (null == listener) {
            return;
        }

        // A stored iap_pid starts verification once. iapVerifying blocks a second start and also
        // holds back the notice handler's profile fetch.
        if (!prefs.getString("iap_pid", "").isEmpty() && !iapVerifying) {
            iapVerifying = true;
            backgroundWorker.restartTask("task_iap_verified", null, this);
            showVerifyDialog();
        }

        // Called last, after the notice restart and the listener setup.
        listener.onProfileResumed();
    }

    /**
     * It is called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     */
    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.viewpager);
        pagerAdapter = new ProfileAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // Keeps up to three pages on each side of the current page alive.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override public void onDetach() {
        super.onDetach();
        // Unregisters the two receivers registered in onAttach.
        if (refreshReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        }

        if (logoutReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(logoutReceiver);
        }
    }

    /**
     * Resets local session state and opens a fresh login task. The order is: sign-outs and cache
     * first, then the locker and the sync_service work, then the network state, then preferences,
     * with only the remaining video count kept across the clear.
     */
    private void restartLogin() {
        Facebook.logout();
        ProfileBackend.clearCache();
        ProfileBackend.setProfileExists(false);
        a2.I(true);
        if (getActivity() != null) {
            // stop locker
            Locker.stopLockscreen(getActivity());

            // stop sync
            WorkManager.getInstance().cancelUniqueWork("sync_service");
        }

        Http.reset();

        // Read before prefs.clear so it survives. The default is the notice's video limit, or 40
        // when no notice exists.
        int viedoWatchedLeft = noticeResponse != null
                ? prefs.getInt("viedo_watched_left", noticeResponse.video.limit) : 40;
        prefs.clear();
        prefs.putInt("viedo_watched_left", viedoWatchedLeft);
        // Written after the clear, so the login screen sees login.first as false.
        prefs.putBoolean("login.first", false);

        // Exit and launch login activity
        Bundle extras = new Bundle();
        extras.putBoolean("fb_interstitial", true);

        // Cookie removal runs asynchronously, and its result is ignored.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {

            }
        });
        Intent loginIntent = new Intent(getContext(), LoginActivity.class);
        loginIntent.putExtras(extras);
        // NEW_TASK with CLEAR_TASK removes the existing activities, this one included, so Back
        // does not return here.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
    }

    /**
     * Showing a badge stores the tab key in the badge view's tag. Hiding a visible, tagged badge
     * saves, under that key, the next Tuesday at 10:00:00 as epoch milliseconds. For example, on a
     * Saturday the loop adds 3 days to reach Tuesday. On a Tuesday at 11:00 the loop does not
     * move, 10:00 has already passed, and 7 days are added.
     */
    private void setTabBadge(int position, boolean display, String tab) {
        TabLayout.Tab tabPoint = tabLayout.getTabAt(position);
        // Does nothing for a missing tab or for a tab without the custom view.
        if (tabPoint == null || tabPoint.getCustomView() == null) return;
        View customView = tabPoint.getCustomView().findViewById(R.id.badgeCotainer);
        if (customView == null) return;
        if (display) {
            customView.setVisibility(View.VISIBLE);
            customView.setTag(tab);
        } else if (customView.getVisibility() == View.VISIBLE
                && customView.getTag() != null) {
            customView.setVisibility(View.GONE);
            // Starts from the current time in seconds and steps forward one day at a time until
            // the day is a Tuesday.
            Calendar nextWeekDay = Utils.calendarFromSeconds(Utils.currentTimeSeconds());
            while (nextWeekDay.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY)
                nextWeekDay.add(Calendar.DAY_OF_MONTH, 1);
            nextWeekDay.set(Calendar.HOUR_OF_DAY, 10);
            nextWeekDay.set(Calendar.MINUTE, 0);
            nextWeekDay.set(Calendar.SECOND, 0);
            Calendar current = Utils.calendarFromSeconds(Utils.currentTimeSeconds());
            // The Tuesday check is always true after the loop, so this only tests whether today's
            // 10:00 has already passed.
            if (nextWeekDay.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY
                    && current.after(nextWeekDay))
                nextWeekDay.add(Calendar.DAY_OF_MONTH, 7);
            Long monthInMillis = nextWeekDay.getTimeInMillis();
            if (prefs == null && getContext() != null) {
                prefs = new SharedPreferencesUtil(getContext());
            }
            prefs.putLong((String) customView.getTag(), monthInMillis);
        }
    }

    /**
     * Sets a badge by tab name. With display false it hides the badge and records the next time it
     * may show.
     */
    public void setTabBadgeByName(String name, boolean display, String tabName) {
        int index = pagerAdapter.indexOfTab(name);
        setTabBadge(index, display, tabName);
    }

    /**
     * Posted 500 ms after the first tab load on OFFER_TAB_FIRST builds.
     */
    private void selectOfferTab() {
        viewPager.setCurrentItem(pagerAdapter.indexOfTab("offer"));
    }

    /**
     * Runs once per instance, even though it is called after every successful profile. MoPub
     * starts only when the notice enables mopub_video. adsInitialized is set even when nothing was
     * enabled, so a later notice that enables video is not acted on.
     */
    private void initMopubRewarded() {
        if (adsInitialized || getActivity() == null) return;

        if (noticeResponse != null && noticeResponse.mopub_video != null && noticeResponse.mopub_video.enable) {
            List<String> networkConfigurations = new ArrayList<>();
            networkConfigurations.add(AdColonyRewardedVideo.class.getName());

            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(Config.AD_API_KEY)
                    .build();
            MoPub.initializeSdk(getActivity(), sdkConfiguration, new SdkInitializationListener() {
                @Override public void onInitializationFinished() {
                    PersonalInfoManager manager = MoPub.getPersonalInformationManager();
                    // After the SDK finishes starting, GDPR is forced to apply whenever the
                    // manager is available.
                    if (manager != null) manager.forceGdprApplies();
                }
            });
        }

        if (profileResponse != null && noticeResponse != null && noticeResponse.fyber_video != null) {
            boolean enable = noticeResponse.fyber_video.enable;
        }

        adsInitialized = true;
    }

    private boolean adsInitialized;

    /**
     * Runs the install reward task once per install or update by comparing the stored
     * APP_INSTALLED_TIME with the package's lastUpdateTime, where 0 means nothing is stored. For
     * example, a stored 0 or an older time starts the task and saves the new time, while an equal
     * time does nothing.
     */
    private void checkInstallReward() {
        if (getContext() != null) {
            if (null == prefs) {
                prefs = new SharedPreferencesUtil(getContext());
            }
            Long previousInstalledTime = prefs.getLong("APP_INSTALLED_TIME", 0L);
            PackageManager packageManager = getContext().getPackageManager();
            try {
                PackageInfo packageInfo =
                        packageManager.getPackageInfo(Utils.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (previousInstalledTime == 0 ||
                        previousInstalledTime != packageInfo.lastUpdateTime) {
                    backgroundWorker.restartTask("task_isntalled_reward", null, this);
                    prefs.putLong("APP_INSTALLED_TIME", packageInfo.lastUpdateTime);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers user data with SyneVik, then shows unread chats only when the count is
     * positive.
     */
    private void checkSyneVikUnread() {
        // The registration task is started but not waited for, and the unread count request runs
        // right away.
        if (getActivity() == null) return;
        backgroundWorker.restartTask("synevik.register", null, this);
        SyneVik.getUnreadChatsCount(new Callback<Integer>() {
            @Override public void onSuccess(Integer response) {
                if (getActivity() != null) {
                    // A count of zero, or an error, shows nothing.
                    if (response > 0) {
                        Utils.showUnreadSnackbar(getActivity(), response);
                    }
                }
            }

            @Override public void onError(@NotNull String type) {

            }
        });
    }

    @Override public void onProgress(int position, int total, boolean lock) {
        // ignore this
    }

    /**
     * Sets the dialog to null so that showVerifyDialog builds a new one next time.
     */
    private void dismissVerifyDialog() {
        if (null != verifyDialog) {
            verifyDialog.dismiss();
            verifyDialog = null;
        }
    }

    /**
     * Implemented by the host activity. onSettingsClosed is called after each successful profile,
     * onProfileResumed at the end of onResume, and onDismissRequested from onForceDismiss.
     */
    public interface Listener {
        void onDismissRequested();   // Callback to dismiss fragment
        void onProfileResumed();     // Callback when profile is resumed
        void onSettingsClosed();
    }
}
