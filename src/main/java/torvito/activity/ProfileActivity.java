/*
 * Hosts the profile screen and routes every launch or new intent to the right screen. onCreate
 * sends users without a profile to login, registers a package receiver on Android O and later, and
 * replays the launch intent through onNewIntent before adding ProfileFragment, so static flags
 * such as historyOpen are already set when the fragment's arguments are built. onNewIntent reads
 * the extras and either starts another activity or records static state (pendingPage and the open
 * flags). onBackPressed picks between popping fragments, a permission dialog, a promotion page or
 * finishing. configureLocker pushes settings into the app's Locker and switches the lockscreen
 * preference through onPermissionError and onPermissionSuccess.
 */
package torvito.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import torvito.backend.InstalledBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.Ad;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.common.AppUsageStateManager;
import torvito.common.Facebook;
import torvito.common.Update;
import torvito.core.Analytics;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Http;
import torvito.fragment.ProfileFragment;
import torvito.receiver.InstalledReceiver;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.moo.cash.athena.R;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

import moo.locker.Locker;

public class ProfileActivity extends AppCompatActivity implements ProfileFragment.Listener, Locker.PermissionListener  {

    /**
     * Static, so it outlives this instance; onNewIntent writes "offer", "redeem",
     * "profile.history" or the raw "page" extra here for other code to act on.
     */
    public static String pendingPage = "";

    private BroadcastReceiver installedReceiver;

    /**
     * True only between onResume and onPause; configureLocker opens the launch-time permission
     * dialog only while this is set.
     */
    private boolean resumed;
    /**
     * Set when onBackPressed opens the permission dialog, so a later back press on the same
     * instance skips the promotion page.
     */
    private boolean permissionDialogShown = false;
    /**
     * Loaded from "profile.first" with default true; onBackPressed clears it, and onPause also
     * writes false to the stored flag.
     */
    private boolean firstRun;

    private CoordinatorLayout snackbarLayout;

    /**
     * Created in onCreate, but several methods still create it lazily when it is null before use.
     */
    private SharedPreferencesUtil prefs;

    /**
     * Holds the activity weakly so a pending delayed message does not keep a destroyed activity
     * reachable; if the activity is gone, the message is dropped.
     */
    private static class DelayHandler extends Handler {
        private final WeakReference<ProfileActivity> activityRef;
        /**
         * The extras bundle captured when the message was scheduled, later passed unchanged to
         * openWebviewFromExtras.
         */
        private final Bundle extras;
        DelayHandler(ProfileActivity activity, Bundle bundle) {
            activityRef = new WeakReference<>(activity);
            extras = bundle;
        }

        @Override
        public void handleMessage(Message message) {
            ProfileActivity activity = activityRef.get();
            if (activity != null) {
                activity.openWebviewFromExtras(extras);
            }
        }
    }

    /**
     * Static flags that onNewIntent sets from "profile.*" extras; this class only ever sets them
     * to true, and historyOpen feeds the fragment's "is_complete_page" argument.
     */
    public static boolean historyOpen = false;
    public static boolean inviteOpen = false;
    public static boolean redeemOpen = false;

    /**
     * Mirrors registerInstalledReceiver: nothing is registered below Android O, and the null check
     * covers restricted mode, where registration is skipped.
     */
    private void unregisterInstalledReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (installedReceiver != null) {
            unregisterReceiver(installedReceiver);
        }
    }

    private boolean isInviteTimeExpired() {
        if (prefs == null) {
            prefs = new SharedPreferencesUtil(getApplicationContext());
        }
        // The stored value is in seconds. With no stored timestamp the default 0 gives the epoch,
        // and the epoch plus 432000 seconds is long past, so the method returns true.
        Calendar lastInviteCal = Utils.calendarFromSeconds(prefs.getInt("pref_promotion_invite_timestamp", 0));
        // The invite promotion expires five days after it was last shown
        lastInviteCal.add(Calendar.SECOND, 432000);
        // Calendar.after is strict, so the promotion counts as expired only once the current time
        // is past the deadline, not at the exact moment it is reached.
        return Calendar.getInstance().after(lastInviteCal);
    }

    private void updateVersionText() {
        TextView versionTextView = (TextView) findViewById(R.id.version);
        versionTextView.setText(Utils.getAppVersionName());
    }

    /**
     * Picks the page type from whichever URL key is present, checking tracking_url first; if
     * neither key exists, WebviewActivity is started with no page type.
     */
    @SuppressWarnings("ConstantConditions")
    private void openWebviewFromExtras(Bundle extras) {
        Intent intent = new Intent(this, WebviewActivity.class);
        if (extras.containsKey("tracking_url")) {
            String trackingUrl = extras.getString("tracking_url");
            intent.putExtra("webview.type.page", "offer.page");
            intent.putExtra("tracking_url", trackingUrl);
            // Strips the key from the activity's own intent, which may be a different Bundle from
            // the extras argument, so the stored intent no longer carries the tracking URL.
            getIntent().removeExtra("tracking_url");
        } else if (extras.containsKey("other_url")) {
            String otherUrl = extras.getString("other_url");
            // The flag decides both the page type and the extra key name: "spin_url" for the spin
            // page, "other_url" otherwise.
            if (Config.useSpinPage) {
                intent.putExtra("webview.type.page", "spin_page");
                intent.putExtra("spin_url", otherUrl);
            } else {
                intent.putExtra("webview.type.page", "other_page");
                intent.putExtra("other_url", otherUrl);
            }
        }
        startActivity(intent);
    }

    /**
     * Registers at runtime only in normal mode and only on Android O or later, where implicit
     * package broadcasts no longer reach manifest-declared receivers.
     */
    private void registerInstalledReceiver() {
        if (Config.restrictedMode) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        installedReceiver = new InstalledReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_INSTALL_PACKAGE);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(installedReceiver, filter);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to both Locker and Facebook so each can handle its own request
        // codes.
        Locker.activityResult(requestCode, resultCode, data, this);
        Facebook.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Becomes true once the back press opens another screen in place of closing this one; the
        // final check then skips finish().
        boolean isSave = false;
        if (firstRun) {
            firstRun = false;
            prefs.putBoolean("profile.first", false);
        }

        // While finishing or in restricted mode, back always closes the activity at once, skipping
        // the back stack, the dialogs and the promotions.
        if (isFinishing() || Config.restrictedMode) {
            if (!isSave) {
                finish();
            }
            return;
        }

        // Any back stack entry makes back pop to the root fragment, leaving the activity open.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            popFragmentBackStack();
            return;
        } else {
            boolean enabled = prefs.getBoolean("setting_enable_lockscreen", false);
            if (prefs == null) {
                prefs = new SharedPreferencesUtil(this);
            }

            // True when the lockscreen is available, the dialog-duration check passes, and either
            // the activity is live with overlay permission or the lockscreen setting is off.
            boolean delayPromotionPopup = Utils.isLockscreenAvailable(getApplicationContext())
                    && ((!isFinishing() && Locker.checkDrawOverlayPermission(this)
                    && Locker.checkDialogDuration(this, false))
                    || (!enabled && Locker.checkDialogDuration(this, false)));

            ProfileResponse response = ProfileBackend.loadProfile();
            NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();

            // Needs a loaded profile. It first turns the lockscreen off, then opens the dialog
            // here only when the config does not already open it at launch.
            if (delayPromotionPopup && response != null) {
                onPermissionError();
                if (!Config.permissionDialogOnLaunch) {
                    Locker.openPermissionDialog(this, false);
                    isSave = true;
                    permissionDialogShown = true;
                }
            } else {
                //PROMOTION
                if (isInviteTimeExpired() && !permissionDialogShown &&
                        noticeResponse != null &&
                        noticeResponse.referral.enable) {
                    Intent intent = new Intent(this, WebviewActivity.class);
                    intent.putExtra("webview.type.page", "promotion_page");
                    String type = "invite";
                    if (response != null && response.profile != null) {
                        // Type choice: "double_coin" while the double bonus runs; otherwise coins
                        // parsed with US grouping, so "1,250" gives 1250 and stays "invite", while
                        // "15" gives 15, which is 20 or less, and becomes "no_earn".
                        if (ProfileBackend.isDoubleBonusActive()) {
                            type = "double_coin";
                        } else {
                            try {
                                int currentCoin = NumberFormat.getNumberInstance(Locale.US)
                                        .parse(response.profile.coin)
                                        .intValue();
                                if (currentCoin <= 20) {//do not earn any coin
                                    type = "no_earn";
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    intent.putExtra("promotion_type", type);
                    startActivity(intent);
                    isSave = true;
                }
            }
        }

        // Reached when no branch opened another screen, or when the branches fell through, so back
        // closes the activity.
        if (!isSave) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Draw the status bar background in the status color
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ResourcesUtil.getColor(R.color.status_color));

        setContentView(R.layout.activity_profile);

        // Creates the sync manager that onPause and onResume later get through getInstance.
        CookieSyncManager.createInstance(this);
        prefs = new SharedPreferencesUtil(this);
        firstRun = prefs.getBoolean("profile.first", true);

        snackbarLayout = (CoordinatorLayout) findViewById(R.id.snackbar);

        // Without a stored profile, login opens in a cleared task, and the early return skips the
        // receiver, intent routing and fragment setup.
        if (!ProfileBackend.isProfileExists()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        registerInstalledReceiver();

        // Runs the launch intent through the same routing as later intents before the fragment is
        // built, so historyOpen is already set for its argument.
        onNewIntent(getIntent());

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only on a fresh start; after recreation the fragment manager restores the "profile_tag"
        // fragment itself.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_complete_page", historyOpen);
            fragmentManager.beginTransaction()
                    .replace(R.id.profile_fragment_placeholder,
                            ProfileFragment.newInstance(bundle), "profile_tag")
                    .commit();
        }

        ProfileBackend.loadProfile();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // onNewIntent removes "package" from this same intent after a successful launch, so
            // this queue call only runs when that branch did not remove it, for example when an
            // earlier key took precedence or the launch threw.
            if (extras != null && extras.containsKey("package")) {
                String packageName = extras.getString("package");
                InstalledBackend.queueAppById(this, packageName, 5);
            }
        }

        // Logs the lockscreen setting once per install, then clears the flag so the event never
        // repeats.
        if (prefs.getBoolean("profile.lockscreen.first", true)) {
            Analytics.logGaEvent("lockscreen",
                    "enable", String.valueOf(prefs.getBoolean("setting_enable_lockscreen", true)));
            prefs.putBoolean("profile.lockscreen.first", false);
        }
        updateVersionText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Update.reset();
        unregisterInstalledReceiver();
        // Tells any local listener of "screenshot_respond_receiver" that no screenshot succeeded,
        // since this screen is going away.
        Intent responseIntent = new Intent("screenshot_respond_receiver");
        responseIntent.putExtra("screenshot_success_receiver", false);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(responseIntent);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Two separate chains run: the first handles shortcut_help or lockscreen_ad, and the
        // second acts only on the first key it matches, in order. An intent with both "page" and
        // "other_url" therefore takes the page branch, not the plain webview one.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("shortcut_help")) {
                boolean shortcutRequested = extras.getBoolean("shortcut_help", false);
                if (shortcutRequested) {
                    Utils.addHelpShortcut(getApplicationContext());
                }
            } else if (extras.containsKey("lockscreen_ad")) {
                String gson = extras.getString("lockscreen_ad");
                // The ad arrives as a JSON string and is rebuilt with the app's Gson before the
                // click is opened.
                Ad ad = App.getGson().fromJson(gson, Ad.class);
                String offerType = extras.getString("lockscreen_url");
                torvito.common.Ad.openAdClick(this, ad, offerType, false);
                extras.remove("lockscreen_ad");
                extras.remove("lockscreen_ad");
            }

            if (extras.containsKey("auto_video_page")) {
                Intent intent2 = new Intent(this, EmbedVideoActivity.class);
                intent2.putExtra("is_featured", true);
                startActivity(intent2);
                extras.remove("auto_video_page");
            } else if (extras.containsKey("auto_redirect_page")) {
                Intent intent2 = new Intent(this, WebviewActivity.class);
                intent2.putExtra("webview.type.page", "auto_redirect_page");
                // is_featured is passed as true only when the key exists and holds true.
                intent2.putExtra("is_featured", (extras.containsKey("is_featured") &&
                        extras.getBoolean("is_featured")));
                startActivity(intent2);
                extras.remove("auto_redirect_page");
            } else if (extras.containsKey("profile.history")) {
                if (extras.getBoolean("profile.history", false)) {
                    historyOpen = true;
                }
            } else if (extras.containsKey("profile.invite")) {
                if (extras.getBoolean("profile.invite", false)) {
                    inviteOpen = true;
                }
            } else if (extras.containsKey("profile.redeem")) {
                if (extras.getBoolean("profile.redeem", false)) {
                    redeemOpen = true;
                }
            } else if (extras.containsKey("package")) {
                String packageName = extras.getString("package");
                if (packageName != null) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    try {
                        startActivity(launchIntent);
                        InstalledBackend.queueAppById(this, packageName, 5);
                        // Clearing the extra and the action keeps onCreate's later "package" check
                        // from queueing it again and keeps a replay of this intent from
                        // relaunching the app.
                        intent.removeExtra("package");
                        intent.setAction("");
                    } catch (NullPointerException exception) {
                        if (getApplicationContext() != null) {
                            String message = getApplicationContext()
                                    .getString(R.string.package_not_found);
                            Utils.showSnackbarOnView(message, snackbarLayout);
                        }
                    }
                }
            } else if (extras.containsKey("app.usage.permission")) {
                if (extras.getBoolean("app.usage.permission")) {
                    AppUsageStateManager.openUsageAccessSettings(getApplicationContext());
                }
                // The history page is recorded as pending whether or not the usage-access settings
                // were opened.
                pendingPage = "profile.history";
            } else if (extras.containsKey("tracking_url")) {
                // The tracking URL opens after a 1000 ms delay through DelayHandler, not at once.
                Handler handler = new DelayHandler(this, extras);
                final Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessageDelayed(msg, 1000);
            } else if (extras.containsKey("page") && extras.containsKey("other_url")) {
                String page = extras.getString("page");
                if(page != null && page.equalsIgnoreCase("gigs")) {
                    Intent gigIntent = new Intent(this, GigsActivity.class);
                    gigIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    String url = extras.getString("other_url");
                    // A URL containing "tasks/" is sent as the filter link by itself; any other
                    // URL is forwarded with the separate filter_link extra.
                    if (url != null && url.contains("tasks/")) {
                        gigIntent.putExtra("filter_link", extras.getString("other_url"));
                    } else {
                        gigIntent.putExtra("filter_link", extras.getString("filter_link"));
                        gigIntent.putExtra("other_url", extras.getString("other_url"));
                    }
                    // Removed from the stored intent so it is not routed again; pendingPage then
                    // records which tab matches the opened screen.
                    getIntent().removeExtra("other_url");
                    startActivity(gigIntent);
                    pendingPage = "offer";
                } else if(page != null && page.equalsIgnoreCase("luckyDraw")) {
                    Intent luckyIntent = new Intent(this, LuckyDrawActivity.class);
                    luckyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    luckyIntent.putExtra("other_url", extras.getString("other_url"));
                    getIntent().removeExtra("other_url");
                    startActivity(luckyIntent);
                    pendingPage = "redeem";
                } else if(page != null && page.equalsIgnoreCase("redeem")) {
                    Intent luckyIntent = new Intent(this, WebviewActivity.class);
                    luckyIntent.putExtra("webview.type.page", "redeem.type.page");
                    // The redeem page gets the URL under the "tracking_url" key, not "other_url".
                    luckyIntent.putExtra("tracking_url", extras.getString("other_url"));
                    startActivity(luckyIntent);
                    pendingPage = "redeem";
                }
            } else if (extras.containsKey("other_url")) {
                openWebviewFromExtras(extras);
            } else if (extras.containsKey("page")) {
                // Reached only when "page" comes without "other_url" and no earlier key matched;
                // the page name is stored for later use.
                pendingPage = extras.getString("page");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause ends the first-run state in storage, even if back was never pressed.
        prefs.putBoolean("profile.first", false);
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onPermissionError() {
        if (prefs == null) {
            prefs = new SharedPreferencesUtil(this);
        }
        prefs.putBoolean("setting_enable_lockscreen", false);
        Locker.stopLockscreen(this);
    }

    @Override
    public void onPermissionSuccess() {
        if (prefs == null) {
            prefs = new SharedPreferencesUtil(this);
        }
        prefs.putBoolean("setting_enable_lockscreen", true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Locker.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        CookieSyncManager.getInstance().startSync();

        //open promotion
        String promotionType = prefs.getString("promotion", "" );
        if (!promotionType.isEmpty()) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("webview.type.page", "promotion_page");
            intent.putExtra("promotion_type", promotionType);
            startActivity(intent);
            prefs.putString("promotion", "");
        }
    }

    /**
     * Pushes user, notice, analytics and feature settings into the shared Locker only when the
     * lockscreen is available; otherwise the lockscreen is stopped unless the activity is
     * finishing.
     */
    public void configureLocker(int priority, boolean installPopup, boolean disableLockPopup, boolean isIntercom, boolean isSynevik) {
        Locker locker = App.getLocker();
        locker.enableLogger(false);
        locker.enableUploadHub(Config.uploadHubEnabled);
        if (getApplicationContext() != null && Utils.isLockscreenAvailable(getApplicationContext())) {
            locker.allowPriority(installPopup);
            locker.setPriority(priority);
            locker.setUserId(ProfileBackend.getUid());
            locker.setNotice(App.getGson().toJson(NoticeBackend.getCachedNotice()));
            locker.setUpgradeReward(disableLockPopup);
            locker.setUserAgent(Http.getUserAgent());
            locker.setGAId(Config.analyticsId);
            locker.setEnableTorvito(true);
            locker.setDoubleCoinStarted(ProfileBackend.isDoubleBonusActive());
            locker.setIsIntercom(isIntercom);
            locker.setIsSynevik(isSynevik);
            locker.setTestAutoRedirectPage(Config.testAutoRedirectPage);
            if (prefs == null) {
                prefs = new SharedPreferencesUtil(this);
            }
            boolean enabled = prefs.getBoolean("setting_enable_lockscreen", false);
            // The same condition as onBackPressed's delayPromotionPopup, minus the availability
            // and finishing checks, which are handled above.
            boolean permissionError = ((Locker.checkDrawOverlayPermission(this) &&
                    Locker.checkDialogDuration(this, false)) ||
                    (!enabled && Locker.checkDialogDuration(this, false)));
            if (permissionError) {
                onPermissionError();
                // Opens the dialog only when the config asks for it at launch and the activity is
                // resumed; onBackPressed covers the opposite config.
                if (Config.permissionDialogOnLaunch && resumed) {
                    Locker.openPermissionDialog(this, false);
                }
            } else if (enabled && !(Locker.checkDrawOverlayPermission(this))) {
                onPermissionSuccess();
                Locker.enableLockscreen(this);
            }
        } else {
            if (!isFinishing())
                Locker.stopLockscreen(this);
        }
    }

    private void popFragmentBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the fragment
        // added in onCreate.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public AssetManager getAssets() {
        // Returns the asset manager from this activity's Resources object.
        return getResources().getAssets();
    }

    /**
     * Fragment and Locker callbacks: a dismiss request or a permission destroy closes the
     * activity, a profile resume refreshes the options menu, and closing settings refreshes the
     * version text.
     */
    @Override
    public void onDismissRequested() {
        finish();
    }

    @Override
    public void onProfileResumed() {
        invalidateOptionsMenu();
    }

    @Override
    public void onPermissionDestroy() {
        finish();
    }

    @Override
    public void onSettingsClosed() {
        updateVersionText();
    }
}
