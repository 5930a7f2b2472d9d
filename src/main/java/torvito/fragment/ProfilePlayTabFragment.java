/*
 * Shows the play tab as a web page and links that page to native code. The page URL is built in
 * onTaskCompleted from cached notice data and installed packages, then the superclass handles the
 * result. Watched-video counts reach the page through a setVideoCount script call. That call comes
 * from a local broadcast receiver or from onResume, which waits until the web view client has
 * marked the page loaded. The static setAffiliateParams arms a flag so that the next onResume runs
 * a background affiliate fetch. Its result opens a dialog whose action opens the stored affiliate
 * URL.
 */
package torvito.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import torvito.backend.Link;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.AffiliateResponse;
import torvito.backend.model.NoticeResponse;
import torvito.core.BackgroundWorker;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.dialog.MooDialog;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.moo.cash.athena.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ProfilePlayTabFragment extends ExtendWebViewFragment {
    private ProfileBackend profileBackend;
    private BackgroundWorker backgroundWorker;
    private WebView webView;
    /**
     * Set by the receiver when a video broadcast has no VIP prompt extra; onResume consumes it
     * only once the page has finished loading, otherwise it waits for a later resume.
     */
    private boolean videoWatched;
    /**
     * True between onPause and onResume; while true, a finished affiliate fetch does not show its
     * dialog, and the dialog is not retried later.
     */
    private boolean paused;

    /**
     * Static, so it is shared by all instances; set by setAffiliateParams and reset on the next
     * onResume, giving at most one affiliate fetch per arming.
     */
    private static boolean allowGamblingAds;
    /**
     * URL-encoded id passed to fetchAffiliate; it keeps its previous value when setAffiliateParams
     * gets a null id or finds no cached notice.
     */
    private static String encodedAffiliateId;
    /**
     * Filled from the latest affiliate response and opened by onAction when the dialog reports
     * "dialog_affiliate".
     */
    private String affiliateUrl;

    /**
     * False from onPageStarted until onPageFinished, so a script call is not injected into a
     * half-loaded page.
     */
    private boolean pageLoaded;
    private boolean pendingRefresh;

    private SharedPreferencesUtil preferences;

    private View rootView;

    // The page is loaded once the profile task has completed
    @Override
    public void loadInitialUrl() {

    }

    /**
     * Appends flags directly to Link.mooplayUrl: with a listed moocash_id package and a listed
     * moobucks_id package installed the query is "mc=1&mb=1", with only the second it is "mb=1",
     * and with neither it is empty.
     */
    private String buildProfileQuery() {
        String query = "";
        NoticeResponse notice = NoticeBackend.getCachedNotice();

        // With no usable activity the preferences cannot be created, so the bare URL is returned.
        if (getActivity() == null || getActivity().isFinishing()) {
            //Not ready to load
        } else {
            if (preferences == null) {
                preferences = new SharedPreferencesUtil(getActivity());
            }
            // Flags are added only while the "profile.first" preference is true, which is its
            // default when unset.
            if (notice != null && preferences.getBoolean("profile.first", true)) {
                String[] packageNames = notice.moocash_id;
                if (packageNames != null)
                    for (String packageName : packageNames)
                        if (Utils.isPackageInstalled(packageName))
                            query = "mc=1";

                packageNames = notice.moobucks_id;
                if (packageNames != null)
                    for (String packageName : packageNames)
                        if (Utils.isPackageInstalled(packageName) && !query.endsWith("mb=1"))
                            query += (query.isEmpty() ? "" : "&") + "mb=1";
            }
        }

        return Link.mooplayUrl + query;
    }

    /**
     * Registered under the name "play" in onViewCreated, so page scripts call these methods
     * through that object.
     */
    public class PlayJavascriptInterface extends ExtendWebViewFragment.CustomJavascriptInterface {
        @Override
        @JavascriptInterface
        public void performClick(String targetUrl) {
            if (targetUrl.contains("rewards.example")) {
                if (!targetUrl.startsWith("http://") && !targetUrl.startsWith("https://")) {
                    targetUrl = "http://" + targetUrl;
                }

                Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                ProfilePlayTabFragment.this.startActivity(openURL);
                return;
            }

            super.performClick(targetUrl);
        }

        /**
         * A snackbar appears only for a positive gem value with the flag set; any other call just
         * logs.
         */
        @JavascriptInterface
        public void popUp(int gem, boolean isShowSnackbar) {
            Logger.debug("gem:isShowSnackbar:" + gem);
            if (gem > 0 && isShowSnackbar)
                Utils.showSnackbar(ResourcesUtil.getString(R.string.claim_gem), ProfilePlayTabFragment.this.getActivity());
        }
    }

    /**
     * Passes a null URL to the superclass and only adds load-state tracking through pageLoaded.
     */
    private class PlayTabWebViewClient extends CustomWebViewClient {
        PlayTabWebViewClient(View keyboardHelperView, String url, String sourceLog) {
            super(keyboardHelperView, url, sourceLog);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoaded = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoaded = true;
        }
    }

    // Receiver for broadcasts about watched videos
    private BroadcastReceiver videoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With the "play_vip_dialog_prompt" extra the count is pushed at once; without it the
            // push waits for the next onResume.
            if (intent.getBooleanExtra("play_vip_dialog_prompt", false)) {
                if (webView != null)
                    updateVideoCount(webView, 1);
            } else
                videoWatched = true;
        }
    };

    public static ProfilePlayTabFragment newInstance(Bundle bundle) {
        ProfilePlayTabFragment fragment = new ProfilePlayTabFragment();
        if (bundle == null) {
            fragment.setArguments(new Bundle());
        } else {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Registration here pairs with the unregister call in onDetach, so the receiver lives only
     * while attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Register the watched video receiver
        LocalBroadcastManager.getInstance(context).registerReceiver(videoReceiver, new IntentFilter("play_video_watched_receiver"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_redeem_webview, container, false);

        webView = (WebView) rootView.findViewById(R.id.web);

        // Without an activity, backgroundWorker, preferences and profileBackend remain null, and
        // later calls such as the affiliate task in onResume depend on them.
        if (getActivity() != null) {
            backgroundWorker = new BackgroundWorker(getActivity());
            preferences = new SharedPreferencesUtil(getActivity());
            // A ProfileBackend is created and stored under "profile_backend" only when the worker
            // holds none under that key.
            profileBackend = (ProfileBackend) backgroundWorker.getData("profile_backend");
            if (profileBackend == null) {
                profileBackend = new ProfileBackend(getContext());
                backgroundWorker.putData("profile_backend", profileBackend);
            }
        }

        this.initialLoadDone = true;

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (getContext() != null) {
            // Unregister the watched video receiver
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(videoReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
        pendingRefresh = false;

        // The flag is cleared only when the push actually happens, so a resume that comes before
        // the page loads keeps it for next time.
        if (videoWatched && webView != null && pageLoaded) {
            videoWatched = false;
            updateVideoCount(webView, 1);
        }

        // Clearing the static flag first means only one fetch starts per setAffiliateParams call.
        if (allowGamblingAds) {
            allowGamblingAds = false;
            backgroundWorker.executeTask("play_webview.affiliate", null, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView.setWebViewClient(new PlayTabWebViewClient(rootView, null, "play_webview.init"));
        webView.addJavascriptInterface(new PlayJavascriptInterface(), "play");
    }

    /**
     * When a stored reset time has passed, it refills "viedo_watched_left" and removes the reset
     * time, then tells the page. For example, with a notice limit of 25 the preference becomes 25
     * and the script gets '1' and '0'.
     */
    private void updateVideoCount(WebView view, int videoWatched) {
        int timeSec = preferences.getInt("video_set_reset_time", 0);

        if (timeSec > 0) {
            Calendar cal = Calendar.getInstance();
            Calendar resetTime = Utils.calendarFromSeconds(timeSec);
            if (cal.after(resetTime)) {
                int videosLeft = 40;
                NoticeResponse notice = NoticeBackend.getCachedNotice();
                // A missing notice or a limit of 0 or less keeps the default of 40.
                if (notice != null && notice.video.limit > 0) {
                    videosLeft = notice.video.limit;
                }

                preferences.putInt("viedo_watched_left", videosLeft);
                preferences.remove("video_set_reset_time");
            }
        }

        Logger.debug("setVideoCount");
        // Both arguments are quoted as strings; the first is the int parameter, not the boolean
        // field of the same name, and the second is 0 once the reset time was removed.
        view.loadUrl("javascript:setVideoCount('" + videoWatched + "','" + preferences.getInt("video_set_reset_time", 0) + "')");
    }

    @Override
    public Result executeTaskInBackground(String taskName, Bundle data) {
        // Runs on the worker; every task other than the affiliate fetch goes to the superclass.
        if (taskName.equals("play_webview.affiliate"))
            return profileBackend.fetchAffiliate(encodedAffiliateId);

        return super.executeTaskInBackground(taskName, data);
    }

    @Override
    public void onTaskCompleted(String taskName, Result result) {
        if (taskName.equals("play_webview.affiliate")) {
            // A failed fetch is dropped with no dialog and no message.
            if (!result.isSuccess()) return;

            AffiliateResponse response = (AffiliateResponse) result.getData();
            Bundle bundle = new Bundle();
            bundle.putString("dialog_type", "dialog_affiliate");
            bundle.putString("dialog_affiliate_title", response.title);
            bundle.putString("dialog_affiliate_disclaimer", response.disclaimer);
            bundle.putString("cashout_image_url", response.logo);
            // The benefits array is copied into an ArrayList because a Bundle stores string lists
            // in that form.
            bundle.putStringArrayList("dialog_affiliate_content", new ArrayList<String>(Arrays.asList(response.benefits)));
            affiliateUrl = response.url;

            MooDialog dialog = MooDialog.newInstance(this, bundle);
            if (!dialog.isAdded() && !paused) {
                dialog.show(getChildFragmentManager(), "affiliate_dialog");
            }
        } else {
            // Any other task, such as the profile load, first sets the superclass url field to the
            // built play URL and then lets the superclass handle the result.
            url = buildProfileQuery();
            super.onTaskCompleted(taskName, result);
        }
    }

    @Override
    public void onAction(String actionName) {
        switch (actionName) {
            case "dialog_affiliate":
                if (affiliateUrl != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(affiliateUrl)));
                }
                break;
        }
    }

    public static void setAffiliateParams(boolean showDialog, String affiliateId) {
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        if (notice != null) {
            // The flag is armed only when an id is given and the cached notice allows gambling
            // ads; with no cached notice nothing changes.
            allowGamblingAds = affiliateId != null && notice.allow_gambling_ads;
            if (affiliateId != null) {
                String encodedId = null;
                try {
                    // Encodes for use in a query, so for example "a b&c" becomes "a+b%26c"; if the
                    // encoding fails, the stored id becomes null.
                    encodedId = URLEncoder.encode(affiliateId, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                encodedAffiliateId = encodedId;
            }
        }
    }
}
