/*
 * Runs sign-in and onboarding. If no profile is stored, onCreate first fetches a notice in the
 * background; otherwise it builds the onboarding pager at once. After that it checks runtime
 * permissions, auto-advances the slides and opens the profile screen once a member is known.
 * Login, registration, invite checks, logout and the location check all go through one
 * BackgroundWorker: executeTaskInBackground does the work off the UI thread, and onTaskCompleted
 * routes each result by its string tag. The awaitingNotice flag sets the startup order: while it
 * is true, onStart and onResume skip their work, and setupBoarding replays that work after the
 * notice task completes.
 */
package torvito.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import torvito.adapter.BoardingAdapter;
import torvito.animation.LoginPageTransformer;
import torvito.backend.Link;
import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.InviteResponse;
import torvito.backend.model.LoginResponse;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.Response;
import torvito.common.Facebook;
import torvito.common.Update;
import torvito.core.Analytics;
import torvito.core.BackgroundWorker;
import torvito.core.Config;
import torvito.core.Http;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.database.MemberTable;
import torvito.fragment.WelcomeFragment;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;
import torvito.view.CirclePageIndicator;

import com.facebook.appevents.AppEventsConstants;
import com.moo.cash.athena.R;
import com.onesignal.a2;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;

/**
 * Implements six callback interfaces, so that pager, button, switch, Facebook login, welcome
 * fragment and worker events all arrive at this one activity instance.
 */
public class LoginActivity extends AppCompatActivity implements WelcomeFragment.Listener,
        BackgroundWorker.Callbacks, Facebook.Listener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    private BoardingAdapter boardingAdapter;
    /**
     * Login data from Facebook or from phone verification. It becomes the payload for
     * login_backend.register or a retried login, and gains invitation_code and email keys before
     * being sent.
     */
    private Bundle userInfo;
    /**
     * Filled from the referral broadcast or from the invite dialog before the server check, and
     * set back to null when the server rejects the code. submitRegistration and the email dialog
     * copy it into userInfo only when it is non-empty.
     */
    private String invitationCode;
    /**
     * Set to true after a successful invite check. From then on, startAutoSlide will not start the
     * slideshow.
     */
    private boolean inviteVerified;
    /**
     * Captured in setupBoarding. When true, proceedAfterPermissions calls openProfile with id 0,
     * which skips the stored-member comparison.
     */
    private boolean loggedIn;
    private View redirectLoginButton;
    private AlertDialog permissionDialog;
    private AlertDialog denyDialog;
    /**
     * Built in onCreate: two entries below Android 13 and three from Android 13, where the
     * notification permission is added.
     */
    private String[] permissions;
    /**
     * Both backends are first looked up by key in the worker's data store and created only when
     * the lookup returns null.
     */
    private LoginBackend loginBackend;
    private NoticeBackend noticeBackend;
    private BackgroundWorker backgroundWorker;
    private NoticeResponse noticeResponse;
    private SharedPreferencesUtil preferences;
    private BroadcastReceiver referralReceiver;
    private ViewPager viewPager;
    private ProgressDialog loadingDialog;
    /**
     * True only on the path where no profile exists at creation, from onCreate until setupBoarding
     * clears it.
     */
    private boolean awaitingNotice;
    private ImageView guideImage;
    /**
     * Set when page 1 is selected. A later successful registration then also logs the
     * tutorial-completed event.
     */
    private boolean tutorialViewed;
    /**
     * Read from the login.first preference in setupBoarding. startAutoSlide sets it to false, so
     * the slideshow starts at most once per activity.
     */
    private boolean firstLaunch;
    /**
     * Created only by startAutoSlide. While it is null, stopAutoSlide has nothing to remove.
     */
    private Handler handler;
    /**
     * Index of the next page the slideshow will show. It starts at 0 and only grows.
     */
    private int slideIndex = 0;
    /**
     * The last state passed to onPageScrollStateChanged, kept so that a drag followed by settling
     * can be detected.
     */
    private int scrollState;

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        // The CookieSyncManager instance must exist before onResume and onPause call getInstance
        // on it.
        CookieSyncManager.createInstance(this);
        backgroundWorker = new BackgroundWorker(this);
        noticeBackend = (NoticeBackend) backgroundWorker.getData("profile_notice_backend");
        if (noticeBackend == null) {
            noticeBackend = new NoticeBackend();
            backgroundWorker.putData("profile_notice_backend", noticeBackend);
        }
        loginBackend = (LoginBackend) backgroundWorker.getData("login_backend");
        if (loginBackend == null) {
            loginBackend = new LoginBackend();
            backgroundWorker.putData("login_backend", loginBackend);
        }
        // Referral codes arrive as a broadcast with this action. The receiver starts the same
        // invite check that the invite dialog uses.
        IntentFilter intentFilter = new IntentFilter("login.referral.received");
        referralReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing or empty ivc extra is ignored, so invitationCode keeps its previous
                // value.
                String code = intent.getStringExtra("ivc");
                if (code != null && !code.isEmpty()) {
                    invitationCode = code;
                    Bundle bundle = new Bundle();
                    bundle.putString("invitation_code", invitationCode);
                    // Uses the profile_backend.check_invite tag, so the outcome is handled by the
                    // invite branch of onTaskCompleted.
                    backgroundWorker.restartTask("profile_backend.check_invite", bundle, LoginActivity.this);
                    showLoading();
                }
            }
        };
        // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
        // cannot deliver this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(referralReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(referralReceiver, intentFilter);
        }

        ArrayList<String> list = new ArrayList<>();
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        list.add(Manifest.permission.READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        permissions = new String[list.size()];
        list.toArray(permissions);

        // Without a stored profile, the notice is fetched first and the layout is built only when
        // that task completes. With a profile, the layout is built now, awaitingNotice stays false
        // and onStart proceeds as normal.
        if (!ProfileBackend.isProfileExists()) {
            awaitingNotice = true;
            backgroundWorker.restartTask("profile_backend.get_notice", null, this);
            showLoading();
        } else setupBoarding();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed and pending slideshow posts are removed, so neither the
        // dialog nor the runnable outlives the destroyed window and pager.
        if (backgroundWorker != null)
            backgroundWorker.removeData("profile_notice_backend");
        if (referralReceiver != null)
            unregisterReceiver(referralReceiver);
        dismissLoading();
        stopAutoSlide();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // In ViewPager, state 1 is dragging and state 2 is settling. A drag followed by settling
        // means the user flung the pager, and that stops the slideshow. The slideshow's own smooth
        // scrolls go from idle (0) to settling, so they never trigger this.
        if (scrollState == 1 && state == 2)
            stopAutoSlide();
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The guide animation restarts on every page change. Page 2 clears it again just below.
        if (guideImage != null) {
            Animation translate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate);
            guideImage.startAnimation(translate);
        }

        // Only pages 0, 1 and 2 have a colour. For any other position colorId stays 0, so the
        // status bar is left unchanged; for example, selecting page 4 keeps the previous colour.
        int colorId = 0;
        if (position == 0) {
            colorId = R.color.green;
        } else if (position == 1) {
            colorId = R.color.blue;
            tutorialViewed = true;
        } else if (position == 2) {
            colorId = R.color.dark_grey;
            if (guideImage != null)
                guideImage.clearAnimation();
        }

        if (colorId > 0) {
            Window window = getWindow();
            // Without clearing the translucent flag and setting the draw-background flag,
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesUtil.getColor(colorId));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped while the notice is pending, because the layout and preferences do not exist
        // yet. setupBoarding calls checkStartupState itself once they do.
        if (!awaitingNotice)
            checkStartupState();
    }

    /**
     * Shows the permission dialog or proceeds. It relies on preferences having been set by
     * setupBoarding, which on both startup paths runs before this is reached.
     */
    private void checkStartupState() {
        //specifically for android 6 or above
        if (Build.VERSION.SDK_INT >= 23) {
            // From Android 6, missing runtime permissions always bring up the explanation dialog
            // first.
            if (!Utils.hasPermissions(permissions)) {
                showPermissionDialog();
                return;
            }
        } else {
            // Below Android 6, permissions are granted at install, so the dialog only shows while
            // login.first is still true. showPermissionDialog then writes it to false.
            if (preferences.getBoolean("login.first", true)) {
                showPermissionDialog();
                return;
            }
        }

        proceedAfterPermissions();
    }

    private void showVersion() {
        TextView textview = (TextView) findViewById(R.id.version);
        textview.setText(Utils.getVersionWithCode());
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1000 is the one used by proceedAfterPermissions, and 1003 leads to phone
        // verification.
        switch (requestCode) {
            case 1000:
                boolean deny = false;
                // An empty result array leaves deny false. proceedAfterPermissions then checks
                // again and asks again. With results such as granted followed by denied, the loop
                // stops at the first denial and the deny dialog opens.
                if (grantResults.length > 0) {
                    for (int gr : grantResults) {
                        if (gr != PackageManager.PERMISSION_GRANTED) {
                            deny = true;
                            break;
                        }
                    }
                }
                if (!deny) {
                    proceedAfterPermissions();
                } else {
                    // The deny dialog cannot be cancelled. OK goes back to the explanation dialog,
                    // and the settings button opens this app's system settings.
                    denyDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog))
                            .setMessage(ResourcesUtil.getString(R.string.permission_deny_content)).setCancelable(false)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> retryPermissions(dialog, which))
                            .setNegativeButton(R.string.settings, (dialog, which) -> openAppSettings(dialog, which))
                            .create();
                    denyDialog.show();
                }
                break;
            case 1003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onMobileNumberClick();
                }
                break;
        }
    }

    /**
     * The deny dialog must be dismissed first, because showPermissionDialog does nothing while it
     * is still showing.
     */
    private void retryPermissions(DialogInterface dialog, int which) {
        denyDialog.dismiss();
        showPermissionDialog();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's details page in system settings.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Either asks the system for the permissions or, once all are granted, runs the
     * post-permission steps: the location check, the slideshow and the profile redirect.
     */
    private void proceedAfterPermissions() {
        if (!Utils.hasPermissions(permissions))
            ActivityCompat.requestPermissions(this, permissions, 1000);
        else {
            // The location check is skipped when the security status is vpn or on the alt
            // analytics build.
            if (!Utils.getSecurityStatus().equals("vpn") && !Config.isAltAnalyticsBuild)
                backgroundWorker.restartTask("login_backend.check.location", null, LoginActivity.this);
            startAutoSlide();
            // A user whose profile existed when the layout was built goes straight to the profile
            // screen. The id 0 skips the stored-member check.
            if (loggedIn)
                openProfile(0);
        }
    }

    /**
     * Starts only on first launch and only if no invite was verified. Clearing firstLaunch stops a
     * later onStart from starting a second chain of posts.
     */
    private void startAutoSlide() {
        if (firstLaunch && !inviteVerified) {
            firstLaunch = false;
            handler = new Handler();
            handler.post(autoSlideRunnable);
        }
    }

    private void stopAutoSlide() {
        if (handler != null) {
            handler.removeCallbacks(autoSlideRunnable);
        }
    }

    /**
     * Shows page slideIndex and schedules itself again 5 seconds later, until the index passes the
     * last page. With five pages, it shows pages 0 to 4; at index 5 it no longer reschedules. The
     * first post runs at once, so page 0 is set immediately.
     */
    Runnable autoSlideRunnable = new Runnable() {
        @Override
        public void run() {
            if (slideIndex <= boardingAdapter.getCount() - 1) {
                viewPager.setCurrentItem(slideIndex, true);
                handler.postDelayed(this, 5000);
                slideIndex++;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Cookie syncing starts here and stops in onPause, so it only runs while the activity is
        // in the foreground.
        CookieSyncManager.getInstance().startSync();
        // Logs the Facebook SDK app-activated event on every resume.
        Analytics.getAppEventsLogger().logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
        // While the notice is pending these views do not exist yet. setupBoarding does the same
        // wiring once it has cleared the flag.
        if (!awaitingNotice) {
            if (guideImage != null) {
                Animation translate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate);
                guideImage.startAnimation(translate);
            }
            if (redirectLoginButton != null)
                redirectLoginButton.setOnClickListener(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
        // The click listener is removed here and set again in onResume, so the redirect button
        // only reacts while the activity is resumed.
        if (redirectLoginButton != null)
            redirectLoginButton.setOnClickListener(null);
        if (guideImage != null)
            guideImage.clearAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupBoarding() {
        setContentView(R.layout.activity_boarding);
        getWindow().setBackgroundDrawable(null);
        // Reads the default user agent from a WebView and stores it in Http.userAgent.
        Http.userAgent = new WebView(getApplicationContext()).getSettings().getUserAgentString();
        View container = findViewById(R.id.container);
        redirectLoginButton = findViewById(R.id.redirect_login_button);
        guideImage = (ImageView) findViewById(R.id.guide_image);
        viewPager = (ViewPager) findViewById(R.id.onboarding_view_pager);
        LoginPageTransformer loginPageTransformer = new LoginPageTransformer(container);
        viewPager.setPageTransformer(false, loginPageTransformer);
        // Keeps up to four pages on each side attached, so all pages from 0 to 4 can stay alive
        // together.
        viewPager.setOffscreenPageLimit(4);
        boardingAdapter = new BoardingAdapter(getSupportFragmentManager());
        viewPager.setAdapter(boardingAdapter);
        viewPager.addOnPageChangeListener(this);
        // The redirect button is shown only when there is more than one onboarding page.
        if (boardingAdapter.getCount() > 1)
            redirectLoginButton.setVisibility(View.VISIBLE);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ResourcesUtil.getColor(R.color.green));
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        if (indicator != null)
            indicator.setViewPager(viewPager);

        // Created here rather than in onCreate, so checkStartupState and showPermissionDialog can
        // only use it once the layout has been built.
        preferences = new SharedPreferencesUtil(this);
        firstLaunch = preferences.getBoolean("login.first", true);
        // A returning user, with login.first already false, starts on page 4 and skips the slides.
        if (!firstLaunch)
            viewPager.setCurrentItem(4);

        loggedIn = ProfileBackend.isProfileExists();
        if (awaitingNotice) {
            // On the notice path, if the notice is missing, has is_police set, or the brand flag
            // is on, the screen gets the page-2 styling, no indicator and no redirect button.
            // Calling onPageSelected(2) directly only changes the status bar and the guide
            // animation; it does not move the pager. For example, a failed notice fetch leaves
            // noticeResponse null, and this branch runs.
            if (noticeResponse == null || noticeResponse.is_police || Config.isMoocashBrand) {
                onPageSelected(2);
                if (indicator != null)
                    indicator.setVisibility(View.INVISIBLE);
                loginPageTransformer.hideRedirectButton();
            }
            dismissLoading();
            awaitingNotice = false;
            // setupBoarding runs after the real onStart and onResume have already returned early
            // because awaitingNotice was true. With the flag now cleared, the permission check,
            // the guide animation and the redirect button wiring that were skipped run here.
            checkStartupState();
            if (guideImage != null)
                guideImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate));
            if (redirectLoginButton != null)
                redirectLoginButton.setOnClickListener(this);
        }
        showVersion();

    }

    @Override
    public void onFbClick() {
        // Facebook.login reports back to this activity through onSuccess2 or onFailure.
        Facebook.login(this, this);
    }

    @Override
    public void onMobileNumberClick() {
        // Request code 1002 is matched in onActivityResult, which turns the returned phone number
        // into a login.
        startActivityForResult(new Intent(this, PhoneVerificationActivity.class), 1002);
    }

    @Override
    public void onSuccess2(final Bundle bundle) {
        // The work is posted to the UI thread because it shows a dialog. The isFinishing check
        // avoids starting a login for an activity that is closing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showLoading();
                    userInfo = bundle;
                    backgroundWorker.restartTask("login_backend.login", bundle, LoginActivity.this);
                }
            }
        });
    }

    @Override
    public void onFailure(Exception e, String errorMessage) {
        Utils.showColoredSnackbar(errorMessage, this, R.color.red);
        Logger.debug("error:" + errorMessage);
        Analytics.logErrorEvent("Log","fb_login_error",errorMessage);
    }

    @Override
    public void onInviteLinkClick(boolean openInviteDialog) {
        // True opens the invite-code dialog, filled with any code already held. False only scrolls
        // the pager back to page 0.
        if (openInviteDialog) {
            View dialoglayout = getLayoutInflater().inflate(R.layout.custom_invite_dialog, null);
            final EditText codeInput = (EditText) dialoglayout.findViewById(R.id.editText_invitation);
            if (invitationCode != null)
                codeInput.setText(invitationCode);
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog))
                    .setView(dialoglayout)
                    .setMessage(R.string.welcome_invitation_title)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String inputCode = codeInput.getText().toString();
                            // An empty code only shows a snackbar, and the dialog still closes.
                            // The user has to tap the invite link again.
                            if (inputCode.isEmpty()) {
                                Utils.showColoredSnackbar(getString(R.string.invite_code_cannot_empty), LoginActivity.this, R.color.red);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("invitation_code", inputCode);
                                // The code is stored before the check, so a rejection can clear it
                                // and a success leaves it ready for registration.
                                invitationCode = inputCode;
                                showLoading();
                                backgroundWorker.restartTask("profile_backend.check_invite", bundle, LoginActivity.this);
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
            codeInput.requestFocus();
        } else {
            if (viewPager != null)
                viewPager.setCurrentItem(0, true);
        }
    }

    @Override
    public Result executeTaskInBackground(String tag, Bundle data) {
        // Runs on the worker thread. Each tag matches a branch of onTaskCompleted, and an unknown
        // tag returns null.
        switch (tag) {
            case "login_backend.login":
                // Cookies are cleared before each login or registration attempt.
                if (getApplicationContext() != null)
                    Utils.clearCookies(getApplicationContext());
                return loginBackend.loginAndVerify(data);
            case "login_backend.register":
                if (getApplicationContext() != null)
                    Utils.clearCookies(getApplicationContext());
                // Registration needs a cached notice. If fetching one fails, that failure is
                // returned as the registration result, so the register branch of onTaskCompleted
                // reports it.
                if (NoticeBackend.getCachedNotice() == null) {
                    Result noticeResult = new NoticeBackend().fetchNotice();
                    if (!noticeResult.isSuccess())
                        return noticeResult;
                }
                // With a vpn security status, the user sees a dialog and gets an Error.NETWORK
                // result, and no registration request is sent.
                if (Utils.getSecurityStatus().equalsIgnoreCase("vpn")) {
                    dismissLoading();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(new ContextThemeWrapper(LoginActivity.this, R.style.AlertDialog))
                                    .setCancelable(false)
                                    .setTitle(R.string.sorry)
                                    .setMessage(R.string.vpn_dialog_message)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                    });
                    return new Result(torvito.core.Error.NETWORK);
                }

                return loginBackend.register(data);
            case "profile_backend.get_notice":
                // noticeResponse is assigned here on the worker thread. onTaskCompleted assigns it
                // again from the result.
                Result result = noticeBackend.fetchNotice();
                if (result.isSuccess()) {
                    noticeResponse = (NoticeResponse) result.getValue();
                    syncPoliceFlag();
                }
                return result;
            case "profile_backend.check_invite":
                return loginBackend.fetchInvite(data);
            case "login_backend.logout":
                return loginBackend.logoutVerified();
            case "login_backend.check.location":
                return loginBackend.fetchTopTier();
        }
        return null;
    }

    /**
     * Called only after a successful notice fetch, from the worker thread.
     */
    private void syncPoliceFlag() {
        a2.I(false);
        // Skipped when no notice is held; otherwise the flag is passed on as the text true or
        // false.
        if (noticeResponse != null)
            a2.E1("is_police", String.valueOf(noticeResponse.is_police));
    }

    /**
     * Branches that end in return handle their own UI. Every other outcome falls through to the
     * shared tail, which dismisses loading, shows the result message and logs an error event.
     */
    @Override
    public void onTaskCompleted(String tag, Result result) {
        if (tag.equals("login_backend.login")) {
            if (result.isSuccess()) {
                dismissLoading();
                LoginResponse response = (LoginResponse) result.getValue();
                if (response.success) {
                    ProfileBackend.setProfileExists(true);
                    // When the server asks for an email, the email dialog's action depends on
                    // where the login came from. Phone logins, which have a phone_number in
                    // userInfo, go to registration; other logins retry the login.
                    if (response.prompt_email) {
                        if (userInfo != null) {
                            String from = userInfo.getString("phone_number", null);
                            if (from != null)
                                showEmailDialog("login_backend.register");
                            else
                                showEmailDialog("login_backend.login");
                        }
                    } else {
                        // openProfile compares this id with the stored member row before opening
                        // the profile screen.
                        openProfile(response.id);
                    }
                    return;
                } else if (response.banned) {
                    Utils.showColoredSnackbar(response.reason.em, this, R.color.red);
                    return;
                } else {
                    Logger.debug("mUserInfo:" + userInfo);
                    // An unsuccessful, non-banned login means the account is unknown, so the same
                    // userInfo is sent on for registration.
                    if (userInfo != null) {
                        //user not registered
                        showLoading();
                        submitRegistration();
                        return;
                    }
                }
            } else {
                Analytics.logGaEvent("log","login_error",result.getMessage());
                Utils.showColoredSnackbar(result.getMessage(), this, R.color.red);
                Http.clearCookies();
            }
        } else if (tag.equals("login_backend.register")) {
            if (result.isSuccess()) {
                dismissLoading();
                // The registered flag is stored for any successful registration response, even one
                // whose success field is false.
                preferences.putBoolean("loginActivity.registered", true);
                LoginResponse data = (LoginResponse) result.getValue();
                if (data.success) {
                    ProfileBackend.setProfileExists(true);
                    Analytics.getAppEventsLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                    // The tutorial event is logged only if page 1 was seen during this activity's
                    // life.
                    if (tutorialViewed)
                        Analytics.getAppEventsLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
                    openProfile(data.id);
                } else if (data.banned) {
                    Utils.showColoredSnackbar(ResourcesUtil.getString(R.string.banned_message), this, R.color.red);
                } else if (data.reason != null) {
                    Utils.showColoredSnackbar(data.reason.em, this, R.color.red);
                    Analytics.logGaEvent("log","register_error",data.reason.em);
                }
                return;
            } else {
                Utils.showColoredSnackbar(result.getMessage(), this, R.color.red);
                Http.clearCookies();
            }
        } else if (tag.equalsIgnoreCase("profile_backend.check_invite")) {
            if (result.isSuccess()) {
                InviteResponse inviteResponse = (InviteResponse) result.getValue();
                dismissLoading();
                if (inviteResponse.success) {
                    dismissLoading();
                    inviteVerified = true;
                    // When configured, a verified invite moves the pager to the last page and
                    // passes the invite response to that page's fragment.
                    if (Config.showInviteOnWelcome && viewPager != null) {
                        viewPager.setCurrentItem(boardingAdapter.getCount() - 1);
                        WelcomeFragment targetFragment = (WelcomeFragment) boardingAdapter.getItem(boardingAdapter.getCount() - 1);
                        targetFragment.showRedirectLink();
                        targetFragment.showReferral(inviteResponse);
                    }
                    if (inviteResponse.message != null)
                        Utils.showColoredSnackbar(inviteResponse.message, this, R.color.red);
                } else {
                    // A rejected code is dropped so that submitRegistration and the email dialog
                    // do not attach it.
                    invitationCode = null;
                    String text = getString(R.string.invite_code_not_valid);
                    if (inviteResponse.message != null)
                        text = inviteResponse.message;
                    Logger.debug("Show invite snakbar");
                    Utils.showColoredSnackbar(text, this, R.color.red);
                }
                return;
            }
        } else if (tag.equalsIgnoreCase("login_backend.logout")) {
            // A successful logout clears cookies, the Facebook session and the stored profile. A
            // failed logout falls through to the shared error tail.
            if (result.isSuccess()) {
                Http.deleteCookies();
                Facebook.logout();
                ProfileBackend.clearProfile();
                return;
            }
        } else if (tag.equalsIgnoreCase("login_backend.check.location")) {
            if (result.isSuccess()) {
                Response response = (Response) result.getValue();
                MemberTable memberTable = SugarRecord.findById(MemberTable.class, 1);
            }
            return;
        } else if (tag.equalsIgnoreCase("profile_backend.get_notice")) {
            if (result.isSuccess()) {
                noticeResponse = (NoticeResponse) result.getValue();
                // When the redirect config is on and the notice has is_police set, a webview page
                // replaces the whole task, and onboarding is never built.
                if (Config.policeRedirectEnabled && noticeResponse.is_police) {
                    Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (Config.policeRedirectEnabled) {
                        intent.putExtra("webview.type.page", "other_page");
                        intent.putExtra("webview.hide_actionbar", true);
                        intent.putExtra("other_url", Link.moofameTagsUrl);
                    } else
                        intent.putExtra("webview.type.page", "fame_is_police_page");
                    startActivity(intent);
                    return;
                }
            }
            // Runs after both a failed fetch and a notice that does not redirect. awaitingNotice
            // is still true here, so setupBoarding takes its notice path.
            setupBoarding();
            dismissLoading();
            return;
        }

        dismissLoading();
        Utils.showColoredSnackbar(result.getMessage(), this, R.color.red);
        Analytics.logErrorEvent("Log","login_error",result.getMessage());
    }

    /**
     * Does nothing while the activity is finishing or while either the permission dialog or the
     * deny dialog is showing, so only one of them is on screen at a time.
     */
    private void showPermissionDialog() {
        if (!isFinishing()) {
            if (permissionDialog == null || !permissionDialog.isShowing()) {
                if (denyDialog == null || !denyDialog.isShowing()) {
                    // A leading space is added and capital U is made lowercase. The span then
                    // starts at index 1, so the space is not clickable. For a text such as
                    // "Contact Us", the span covers "Contact us".
                    String contactMessage = " " + ResourcesUtil.getString(R.string.contact_us).replace("U", "u");
                    SpannableString ss = new SpannableString(contactMessage);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            Utils.openFacebookPage(LoginActivity.this);
                        }
                    };
                    // The link text is appended to the dialog message further down, because
                    // setMessage alone would not make it clickable.
                    ss.setSpan(clickableSpan, 1, contactMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    permissionDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog))
                            .setTitle(String.format(ResourcesUtil.getString(R.string.permission_dialog_title), ResourcesUtil.getString(R.string.app_name)))
                            .setCancelable(false)
                            .setMessage(ResourcesUtil.getText(R.string.permission_dialog_content))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    proceedAfterPermissions();
                                }
                            })
                            .setNegativeButton(R.string.privacy_policy, null)
                            .create();
                    // getButton only returns buttons after show. Replacing the negative button's
                    // click listener means opening the privacy policy does not close the dialog.
                    permissionDialog.show();
                    Button negativeBtn = permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.openPrivacyPolicy();
                        }
                    });

                    // The message view is looked up by the platform id. If it is not found, the
                    // extra text and the link are left out.
                    TextView tv = (TextView) permissionDialog.findViewById(android.R.id.message);
                    if (tv != null) {
                        if (Config.isMoojoyBuild)
                            tv.append(ResourcesUtil.getString(R.string.permission_moojoy));
                        tv.append(ss);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setLinkTextColor(ResourcesUtil.getColor(R.color.primary));
                    }

                    // Writing login.first as false limits the dialog to the first launch below
                    // Android 6. On the next launch, setupBoarding also starts the pager at page
                    // 4.
                    if (preferences != null)
                        preferences.putBoolean("login.first", false);
                }
            }
        }
    }

    /**
     * The field is set to null, so the next showLoading builds a new dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Reuses the current dialog if there is one, so repeated calls do not stack progress dialogs.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.login_loading));
        }
        loadingDialog.show();
    }

    /**
     * Only the member row with id 1 is checked. For example, if the row holds member 42 on the
     * current device, id 42 passes. Id 57 shows the banned message and starts a logout. Any id of
     * 0 or less skips the check.
     */
    private void openProfile(int id) {
        if (id > 0) {
            //a stored member that doesn't match this id and device is treated as banned
            String deviceID = Utils.androidId();
            MemberTable table = SugarRecord.findById(MemberTable.class, 1);
            if (table == null) {
                //no stored member yet, remember this one
                table = new MemberTable();
                table.setMid(id);
                table.setDeviceId(deviceID);
                table.save();
            } else {
                MemberTable memberTable = Select.from(MemberTable.class).where(Condition.prop("mid").eq(id), Condition.prop("device_id").eq(deviceID)).first();
                if (memberTable == null) {
                    Utils.showColoredSnackbar(ResourcesUtil.getString(R.string.banned_message), this, R.color.red);
                    backgroundWorker.restartTask("login_backend.logout", null, LoginActivity.this);
                    return;
                }
            }
        }

        dismissLoading();
        Intent intent = getIntent();
        String scheme = null;
        String otherUrl = null;
        if (intent != null) {
            // A view intent passes its host as the page and its url query parameter to
            // ProfileActivity. Both must be non-empty, or the profile opens on its default page.
            if (android.content.Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri data = intent.getData();
                if (data != null) {
                    Logger.debug("scheme:" + data.toString());
                    scheme = data.getHost();
                    otherUrl = data.getQueryParameter("url");
                }
            } else {
                // A from_hydra extra shows the uninstall prompt instead of opening the profile.
                // The extra is removed, so the next call to openProfile goes through.
                String hydraStatus = intent.getStringExtra("from_hydra");
                if (hydraStatus != null) {
                    Update.showUninstallPrompt(this, hydraStatus);
                    intent.removeExtra("from_hydra");
                    return;
                }
            }
        }

        Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);
        if (scheme != null && !scheme.isEmpty() && otherUrl != null && !otherUrl.isEmpty()) {
            profileIntent.putExtra("page", scheme);
            profileIntent.putExtra("other_url", otherUrl);
        }
        // Clearing the task removes this activity, so pressing back from the profile does not
        // return to login.
        profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(profileIntent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Stops the slideshow before jumping to page 4; otherwise the next scheduled post
            // would move the pager again.
            case R.id.redirect_login_button:
                if (viewPager != null) {
                    stopAutoSlide();
                    viewPager.setCurrentItem(4);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.profile_control_switch:
                Config.profileControl = isChecked;
                break;
            case R.id.notice_control_switch:
                Config.noticeControl = isChecked;
                break;
            case R.id.enable_tester_switch:
                Config.testerEnabled = isChecked;
                break;
            case R.id.enable_invite_switch:
                Config.inviteEnabled = isChecked;
                break;
            case R.id.enable_uploadhub_switch:
                Config.setUploadHubEnabled(isChecked);
                break;
            case R.id.double_coin_switch:
                Config.doubleCoin = isChecked;
                break;
            case R.id.phone_switch:
                Config.phoneEnabled = isChecked;
                break;
            case R.id.enable_is_police:
                Config.isPolice = isChecked;
                break;
            case R.id.enable_allow_intercom:
                Config.allowIntercom = isChecked;
                break;
        }
    }

    public void submitRegistration() {
        if (userInfo != null) {
            String emailCheck = userInfo.getString("email");
            String[] parts = null;
            if (emailCheck != null)
                parts = emailCheck.split("@");
            if (parts != null && parts.length >= 2 && parts[1].equalsIgnoreCase("facebook.com")) {
                showEmailDialog("login_backend.register");
                return;
            }

            if (invitationCode != null && !invitationCode.isEmpty()) {
                userInfo.putString("invitation_code", invitationCode);
                preferences.putString2("pref_invitation_code", invitationCode);
            }
            backgroundWorker.restartTask("login_backend.register", userInfo, LoginActivity.this);
        }
    }

    /**
     * The action is the task tag the dialog will restart, either login_backend.login or
     * login_backend.register, with userInfo as its data.
     */
    private void showEmailDialog(final String action) {
        View dialoglayout = LayoutInflater.from(this).inflate(R.layout.email, null);
        final EditText emailInput = (EditText) dialoglayout.findViewById(R.id.email);
        emailInput.requestFocus();
        final AlertDialog emailDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog))
                .setView(dialoglayout).setCancelable(false)
                .setMessage(getString(R.string.login_email_desc))
                .setPositiveButton(R.string.login_email_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (userInfo != null) {
                            if (invitationCode != null && !invitationCode.isEmpty()) {
                                userInfo.putString("invitation_code", invitationCode);
                                preferences.putString2("pref_invitation_code", invitationCode);
                            }
                            // The typed email replaces any email userInfo already holds before the
                            // task is restarted.
                            userInfo.putString("email", emailInput.getText().toString());
                            backgroundWorker.restartTask(action, userInfo, LoginActivity.this);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only removes the loading dialog; no task is started.
                        dismissLoading();
                    }
                })
                .create();
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The submit button is enabled only while the text is non-empty and passes
                // Utils.isValidEmail.
                if (s.length() == 0) {
                    emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    if (Utils.isValidEmail(s)) {
                        emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        emailDialog.show();
        // Disabled straight after show, because the button exists only then. The empty field
        // therefore cannot be submitted before the watcher runs.
        emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to Facebook first, whatever its request code.
        Facebook.onActivityResult(requestCode, resultCode, data);
        // A successful phone verification uses the returned number as both name and phone_number.
        // Because phone_number is set, a prompt for email later leads to registration.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "accountkit");
            String from = data.getStringExtra("phone_number");
            bundle.putString("name", from);
            bundle.putString("phone_number", from);
            userInfo = bundle;
            showLoading();
            backgroundWorker.restartTask("login_backend.login", userInfo, LoginActivity.this);
        }
    }
}
