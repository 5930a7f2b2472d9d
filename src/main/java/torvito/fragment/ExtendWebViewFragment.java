/*
 * Runs a web page in a WebView and bridges it to native screens. Page script calls the annotated
 * methods of the inner interface class to open pages, show dialogs, pick images, take screenshots
 * and update cached profile counts, and native code answers by loading "javascript:" URLs into the
 * same view. Loading takes two steps: reloadPage or loadNewUrl start the notice task on the
 * BackgroundWorker, then onTaskCompleted builds the request headers and loads url, and the web
 * view client reuses those headers for links on the app's own hosts. The inner classes share the
 * outer fragment's fields (webView, swipeRefresh, url, pending callback names), so the web view
 * client's constructor must run before anything that touches those views.
 */
package torvito.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import torvito.activity.EmbedDoubleVideoActivity;
import torvito.activity.EmbedVideoActivity;
import torvito.activity.LuckyDrawActivity;
import torvito.activity.VideoWebViewActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.GamesBackend;
import torvito.backend.Link;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.AppUsageResponse;
import torvito.backend.model.EncryptResponse;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.PlayParamResponse;
import torvito.backend.model.ProfileResponse;
import torvito.common.Ad;
import torvito.common.AppUsageStateManager;
import torvito.common.Update;
import torvito.core.BackgroundWorker;
import torvito.core.Config;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.dialog.DialogTemplate;
import torvito.dialog.MooDialog;
import torvito.dialog.PlayDialog;
import torvito.util.NetworkUtil;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.synevik.library.zl1;
import com.mopub.common.MoPub;
import com.onesignal.a2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import moo.locker.core.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply concrete bridge and client subclasses. The fragment itself serves as the
 * listener for dialogs, background tasks, pull-to-refresh, rewarded-ad events and the
 * activity-result launcher, so every result from those sources arrives in the methods of this
 * class.
 */
public abstract class ExtendWebViewFragment extends Fragment implements MooDialog.Listener, DialogTemplate.Listener, BackgroundWorker.Callbacks, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, Ad.RewardedVideoAdListener, ActivityResultCallback<ActivityResult> {
    protected abstract class CustomJavascriptInterface {
        /**
         * A one-shot flag set by performClickCustomUA; the next intent built by openPage or
         * performClick carries is_webview_custom_ua and clears it again.
         */
        private boolean customUa = false;
        @JavascriptInterface
        public void callFacebook(String url) {
            // The resolved link comes back in onTaskCompleted under the same task name, which
            // opens it and then dismisses the progress dialog shown below.
            Bundle bundle = new Bundle();
            bundle.putString("redirect_url", url);
            backgroundWorker.restartTask("check_redirect_url", bundle, ExtendWebViewFragment.this);
            showRedirectDialog();
        }
        @JavascriptInterface
        public String checkAppUsage(String pkg) {
            // Returns a Gson JSON string so the page can read whether usage access is granted,
            // plus the foreground time and first install time for the given package.
            AppUsageResponse response = new AppUsageResponse();
            response.enabled = AppUsageStateManager.hasUsageAccess(getContext());
            AppUsageStateManager manager = new AppUsageStateManager(getContext());
            response.appUsageTime = manager.getForegroundTime(pkg);
            response.appInstalledTime = manager.getFirstInstallTime(getContext(), pkg);
            return App.gson().toJson(response);
        }
        @JavascriptInterface
        public void clearReferralCache() {
            Logger.debug("clearReferralCache");

            SharedPreferencesUtil prefs = new SharedPreferencesUtil(getContext());
            // Drops only the enable_referral preference; other stored keys are left as they are.
            prefs.remove2("enable_referral");
        }
        @JavascriptInterface
        public void enableAppUsagePermission(String callback) {
            // Opening settings needs a live activity; a finishing one would give the settings
            // screen nothing to return to.
            if(getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            AppUsageStateManager.openUsageAccessSettings(getActivity());
            // Saved so that onResume can run this script once the user comes back from the
            // settings screen, and only if access was granted there.
            pendingUsageScript = callback;
        }
        @JavascriptInterface
        public void encrypt(String link, String userId) {
            // With no user id there is nothing to sign, so the call is silently ignored.
            if(userId == null || userId.isEmpty()) {
                return;
            }

            // The payload is a small JSON object holding the current time in seconds (t) and the
            // user id (v), which Utils.encrypt turns into the code sent with the link.
            PlayParamResponse params = new PlayParamResponse();
            params.t = Utils.currentTimeSeconds();
            params.v = userId;
            String code = App.gson().toJson(params);
            String encryptedCode = Utils.encrypt(code);
            // Kept in a field rather than a local, because the retry path in onTaskCompleted and
            // the retry dialog resend this same bundle after a failure.
            encryptBundle = new Bundle();
            encryptBundle.putString("encrypted_link", link);
            encryptBundle.putString("encrypted_code", encryptedCode);
            backgroundWorker.restartTask("SpinWheelWebViewFragment.task_game_encrypt", encryptBundle, ExtendWebViewFragment.this);
        }
        @JavascriptInterface
        public String getScreenshotBase64(String name) {
            // The helper maps a screenshot name to a file path; a null path means there is no file
            // for that name.
            String s = screenshotHelper.m(name);
            if (s != null) {
                File file = new File(s);
                // A missing or zero-length file returns null, so the page gets no image rather
                // than an empty one.
                if (file.exists() && file.length() > 0L) {
                    Bitmap bitmap = BitmapFactory.decodeFile(screenshotHelper.m(name));
                    JSONObject json = new JSONObject();
                    try {
                        // If decoding fails the bitmap is null, bitmapToBase64 throws a
                        // NullPointerException, and the catch below turns that into a null result.
                        json.put("image", bitmapToBase64(bitmap));
                        json.put("size", fileSizeKb(s));
                        return json.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    } catch (NullPointerException e) {
                        return null;
                    }
                }
            }
            return null;
        }
        @JavascriptInterface
        public void noGem(int gems) {
            // Acts only when the page reports zero gems, the feature flag is on and the fragment
            // is attached; any other call does nothing.
            if(gems == 0 && Config.noGemEnabled && getActivity() != null) {
                int coin = 0;
                ProfileResponse response = ProfileBackend.loadProfile();

                if(response != null) {
                    try {
                        // Parsing with UK grouping accepts strings like "1,250" and yields 1250;
                        // on a ParseException coin stays 0, which leads to the rewarded-video
                        // branch.
                        coin = Integer.valueOf(NumberFormat.getNumberInstance(Locale.UK).parse(response.profile.coin).intValue());
                    }
                    catch (ParseException e) {
                         e.printStackTrace();
                    }
                    // Coin thresholds pick the offer: 1250 coins opens the cashout page, 150 opens
                    // the lucky draw, 40 loads a rewarded video. The title passed to openPage
                    // becomes a snackbar message there.
                    if (coin >= 1000) {
                        openPage(Config.isUploadHubEnabled() ? "https://www.staging.example/portal/cashout/?ty=app&cty=gem&shw=options" : "https://app.portal.example/cashout/?ty=app&cty=gem&shw=options", ResourcesUtil.getString(com.moo.cash.athena.R.string.no_gem_redeem));
                    } else if(coin >= 100) {
                        // The current time in seconds is appended as a time parameter; the staging
                        // or production address is chosen by Config.isUploadHubEnabled().
                        openPage((Config.isUploadHubEnabled() ? "https://www.staging.example/portal/redeem_draw/?pid=15&op=redirect" : "https://app.portal.example/redeem_draw/?pid=7&op=redirect") + "&time=" + Utils.currentTimeSeconds(), ResourcesUtil.getString(com.moo.cash.athena.R.string.no_gem_lucky_draw));
                    } else {
                        Ad.loadRewardedVideo(getActivity(), ExtendWebViewFragment.this);
                    }
                } else {
                    // Without a cached profile the coin count is unknown, so the rewarded video is
                    // the fallback.
                    Ad.loadRewardedVideo(getActivity(), ExtendWebViewFragment.this);
                }
            }
        }
        @JavascriptInterface
        public void onUploadComplete() {
            // Stops the pull-to-refresh spinner once the page reports its upload is done.
            if(swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
        @JavascriptInterface
        public void openAutoRedirectPage(boolean isFeatured) {
            Intent intent = new Intent(getActivity(), WebviewActivity.class);
            intent.putExtra("webview.type.page", "auto_redirect_page");
            intent.putExtra("is_featured", isFeatured);
            // NEW_TASK lets the start succeed even when called with a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        @JavascriptInterface
        public void openExternalApp(String url, String sch) {
            Logger.debug("link:" + url);
            Logger.debug("scheme:" + sch);
            try {
                // The app-specific scheme is tried first; when no app handles it,
                // ActivityNotFoundException falls back to opening the plain URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sch)));
            } catch (ActivityNotFoundException ex) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }

        @JavascriptInterface
        public void openGallery(String callback) {
            // The callback name is kept so onActivityResult can call it with the Base64 image;
            // request code 2 routes the result to the gallery branch there.
            imageCallbackName = callback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            pendingRequestCode = 2;
            activityLauncher.launch(intent);
        }
        @JavascriptInterface
        public void openGenericVideo(boolean isFeatured, int reward) {
            Logger.debug("openGenericVideo:");
            // Passes the fragment's page url, not a value from the page, together with the cached
            // notice.
            Utils.openVideo(getActivity(), NoticeBackend.getCachedNotice(), isFeatured, reward, url);
        }

        @JavascriptInterface
        public void openLink(String url) {
            if(url != null) {
                Uri uri = Uri.parse(url);
                if(uri != null) {
                    // http and https links open in an external viewer; only play.google.com links
                    // are rewritten first.
                    if(uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
                        if(uri.getHost() != null && uri.getHost().equals("play.google.com")) {
                            try {
                                Intent playStore = new Intent(android.content.Intent.ACTION_VIEW);
                                playStore.setData(Uri.parse("market://details?" + uri.getQuery()));
                                startActivity(playStore);
                            } catch (ActivityNotFoundException ex) {
                                Intent playStore = new Intent(android.content.Intent.ACTION_VIEW);
                                playStore.setData(Uri.parse(url));
                                startActivity(playStore);
                            }
                        } else {
                            Intent playStore = new Intent(android.content.Intent.ACTION_VIEW);
                            playStore.setData(Uri.parse(url));
                            startActivity(playStore);
                        }
                    } else if(uri.getScheme().equals("market")) {
                        try {
                            Intent playStore = new Intent(Intent.ACTION_VIEW);
                            playStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            playStore.setData(Uri.parse(url));
                            getActivity().startActivity(playStore);
                        } catch (ActivityNotFoundException ex) {
                            Intent playStore = new Intent(android.content.Intent.ACTION_VIEW);
                            playStore.setData(Uri.parse(url));
                            startActivity(playStore);
                        }
                    } else {
                        Intent playStore = new Intent(android.content.Intent.ACTION_VIEW);
                        playStore.setData(Uri.parse(url));
                        startActivity(playStore);
                    }
                }
            }
        }

        @JavascriptInterface
        public void openScreenshotService(String fileName, String openedApp) {
            // If openedApp is a web address, "browser" goes in as the third argument; otherwise
            // openedApp is passed twice. The three-argument overload sorts them into opened_app
            // and top_most_app.
            String b = URLUtil.isValidUrl(openedApp) ? "browser" : openedApp;
            this.openScreenshotService(fileName, openedApp, b);
        }
        @JavascriptInterface
        public void openVideo(String url, String callback) {

            Bundle bundle = new Bundle();
            bundle.putString("videoWebviewActivity_video_url", url);

            Intent intent = new Intent(getActivity(), VideoWebViewActivity.class);
            // Only the video URL is handed to the player activity, under the key that
            // VideoWebViewActivity reads.
            intent.putExtra("videoWebviewActivity_video_url", url);
            startActivity(intent);
        }
        @JavascriptInterface
        public void openYoutubeVideo() {
            Intent intent = null;
            // The double-video player is used only when the feature is on and the device is on an
            // allowed network; otherwise the single embed player opens.
            if(Utils.isDoubleVideoEnabled() && NetworkUtil.isOnAllowedNetwork(getContext())) {
                intent = new Intent(getContext(), EmbedDoubleVideoActivity.class);
            } else {
                intent = new Intent(getContext(), EmbedVideoActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Hands over the fragment's current page url, not anything from the page script.
            intent.putExtra("other_url", url);
            startActivity(intent);
        }
        @JavascriptInterface
        public void performClick(String link) {
            openPage(link, null);
        }
        @JavascriptInterface
        public void performClickCustomUA(String link) {
            // Sets the one-shot flag just before openPage, which consumes it when it builds the
            // intent.
            customUa = true;
            openPage(link, null);
        }
        @JavascriptInterface
        public void prompt(final String callback) {
            // Builds a single-line reason dialog whose text is passed as a string to the named
            // page function.
            AlertDialog.Builder builder = new AlertDialog.Builder(new android.view.ContextThemeWrapper(getActivity(), com.moo.cash.athena.R.style.AlertDialog));
            builder.setTitle(com.moo.cash.athena.R.string.reject_dialog_title);
            View view = LayoutInflater.from(getActivity()).inflate(com.moo.cash.athena.R.layout.dialog_edit_text, null);
            final TextInputLayout inputLayout = view.findViewById(com.moo.cash.athena.R.id.input_container);
            final TextInputEditText input = view.findViewById(com.moo.cash.athena.R.id.input);
            builder.setView(view);
            // A null listener here, with the real one attached after show(), keeps the dialog open
            // on an empty reason; the default positive handler would dismiss it before the check.
            builder.setPositiveButton(com.moo.cash.athena.R.string.reject_dialog_title, null);
            builder.setNegativeButton(com.moo.cash.athena.R.string.cancel, null);
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String reason = input.getText().toString().trim();
                    if(reason.isEmpty()) {
                        inputLayout.setError(ResourcesUtil.getString(com.moo.cash.athena.R.string.reject_dialog_error));
                    } else {
                        inputLayout.setErrorEnabled(false);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // JSONObject.quote turns the text into a quoted, escaped string
                                // literal, so an input like It's "ok" reaches the callback as one
                                // string argument.
                                webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(input.getText().toString()) + ")");
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
        @JavascriptInterface
        public void refreshProfile() {
            if(getContext() == null) {
                return;
            }
            // Sends the same local force_refresh broadcast that showDialog sends for free_vip.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("force_refresh"));
        }
        @JavascriptInterface
        public void setLoading(boolean loading) {
            if(webView != null) {
                // Posting to the web view runs the spinner change on the main thread, because this
                // bridge method is called on a WebView thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(swipeRefresh != null) {
                            swipeRefresh.setRefreshing(loading);
                        }
                    }
                });
            }
        }
        @JavascriptInterface
        public void showCustomLoadingDialog(String text) {

            // The dialog is built once and its message is set only then; calling this again while
            // it exists shows the old text until dismissCustomLoadingDialog clears the field.
            if(customLoadingDialog == null) {
                customLoadingDialog = new ProgressDialog(getContext());
                customLoadingDialog.setIndeterminate(true);
                customLoadingDialog.setCancelable(false);
                customLoadingDialog.setMessage(text);
            }

            customLoadingDialog.show();

        }
        @JavascriptInterface
        public void showDialog(String type, String data) {
            Logger.debug("type:" + type);
            if(getContext() == null || getActivity() == null) {
                return;
            }
            Logger.debug("json:" + data);
            // A free_vip dialog also asks the rest of the app to reload the profile.
            if(type.equals("free_vip")) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("force_refresh"));
            }

            SharedPreferencesUtil prefs = new SharedPreferencesUtil(getContext());
            // Each non-empty type is shown at most once: its name doubles as a preferences key
            // that is set to true after the first showing.
            boolean shown = prefs.getBoolean(type, false);

            // An empty type skips the once-only check and sets no flag, so it shows on every call;
            // the frequency overload relies on this.
            if(!shown || type.isEmpty()) {
                Bundle bundle = new Bundle();
                // The regex matches a literal backslash followed by n, so the two-character escape
                // "\n" from the page becomes two spaces and a real line break.
                bundle.putString("dialog_data", data.replaceAll("\\\\n", "  \n"));
                DialogFragment dialog = DialogTemplate.newInstance(bundle, ExtendWebViewFragment.this);
                dialog.show(getActivity().getSupportFragmentManager(), "dialog_template");
                if(!type.isEmpty()) {
                    prefs.putBoolean2(type, true);
                }
            }
        }
        @JavascriptInterface
        public void showProgress(boolean show) {
            if(swipeRefresh == null) {
                return;
            }
            if(getActivity() == null) {
                return;
            }
            // Runs on the UI thread because SwipeRefreshLayout must be changed there, not on the
            // bridge thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    swipeRefresh.setRefreshing(show);
                }

            });
        }
        @JavascriptInterface
        public void triggerCallbackListener(String callbackParam, String callbackTag) {
            // Sends a local broadcast whose action is callbackTag; a receiver registered through
            // createCallbackListener with the same tag runs callback_param as script.
            Logger.debug(noticeTask + "triggerCallbackListener:" + callbackParam + "," + callbackTag);
            Intent intent = new Intent(callbackTag);
            intent.putExtra("callback_param", callbackParam);
            // For moopay the value stored under iap_pid names another preferences key, so that key
            // is removed first and then iap_pid itself.
            if(callbackTag.equalsIgnoreCase("moopay")) {
                prefs.remove2(prefs.getString("iap_pid", ""));
                prefs.remove2("iap_pid");
            }
            if(getContext() != null ) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
            // The host activity is closed after the broadcast, so this call both answers another
            // screen and ends this one.
            if(getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
        @JavascriptInterface
        public void updateGem(int gems, int coins) {
            // Zero gems switches the affiliate parameters on with no URL; the UI runnable below
            // always switches them off again with the current page URL.
            if(gems == 0) {
                ProfilePlayTabFragment.setAffiliateParams(true, null);
            }
            if (gemsText != null && getActivity() != null) getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // webView.getUrl is read inside the UI runnable because WebView methods must
                    // be called on the main thread.
                    ProfilePlayTabFragment.setAffiliateParams(false, webView.getUrl());
                    // US grouping shows 12345 as "12,345"; the same strings are written into the
                    // cached profile so the displayed and stored values agree.
                    gemsText.setText(NumberFormat.getNumberInstance(Locale.US).format(gems));
                    coinText.setText(NumberFormat.getNumberInstance(Locale.US).format(coins));
                    ProfileResponse response = ProfileBackend.loadProfile();
                    if(response != null) {
                        response.profile.gems = NumberFormat.getNumberInstance(Locale.US).format(gems);
                        response.profile.coin = NumberFormat.getNumberInstance(Locale.US).format(coins);
                    }
                    // Saves the updated profile JSON under the numeric uid from
                    // ProfileBackend.getUid().
                    ProfileBackend.saveProfile(App.gson().toJson(response), Integer.parseInt(ProfileBackend.getUid()));
                }

            });
        }
        @JavascriptInterface
        public void viewImage(String imageUrl) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            // Opens the image viewer page of WebviewActivity with the image address.
            intent.putExtra("webview.type.page", "image_viewer");
            intent.putExtra("image_url", imageUrl);
            startActivity(intent);
        }
        @JavascriptInterface
        public void performClick(String url, String link) {
            Logger.debug("performClick:type:" + url);
            Logger.debug("performClick:link:" + link);

            Intent intent;
            // The first argument is either a fixed action word or a URL; the default branch below
            // tells the two apart.
            switch (url) {
                case "share":
                    // Sharing needs a cached profile; without one nothing happens and no intent is
                    // started.
                    ProfileResponse response = ProfileBackend.loadProfile();
                    if (response != null) {
                        Utils.shareInvite(getContext(), response);
                    }
                    intent = null;
                    break;
                case "luckyDraw":
                    intent = new Intent(getContext(), WebviewActivity.class);
                    intent.putExtra("webview.type.page", "lucky_draw_page");
                    intent.putExtra("lucky_draw_link", link);
                    break;
                case "redeem":
                    intent = new Intent(getContext(), WebviewActivity.class);
                    intent.putExtra("webview.type.page", "redeem.type.page");
                    intent.putExtra("tracking_url", link);
                    break;
                case "refresh":
                    // The gem dialog appears only while the dialog_gem flag is unset; this branch
                    // reads that flag but does not set it.
                    SharedPreferencesUtil prefs = new SharedPreferencesUtil(getContext());
                    boolean shown = prefs.getBoolean("dialog_gem", false);
                    if(!shown) {
                        Bundle bundle = new Bundle();
                        NoticeResponse data = NoticeBackend.getCachedNotice();
                        // dialog_gem_ready is set to false only when the cached notice says the
                        // daily gem is disabled; with no notice the key is left out.
                        if(data != null && !data.daily_gem.enable) {
                            bundle.putBoolean("dialog_gem_ready", false);
                        }
                        bundle.putString("dialog_type", "dialog_gem");
                        DialogFragment dialog = MooDialog.newInstance(ExtendWebViewFragment.this, bundle);
                        dialog.show(getActivity().getSupportFragmentManager(), "gem_dialog");

                    }
                    // Reloads the base url on the UI thread and asks the parent fragment to
                    // refresh its profile item, so this action needs a ProfileFragment parent.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(ExtendWebViewFragment.this.url);
                            ((ProfileFragment)getParentFragment()).requestProfileItem();
                        }
                    });
                    intent = null;
                    break;
                default:
                    if (URLUtil.isValidUrl(url)) {
                        openPage(url, link);
                        intent = null;
                    } else {
                        openPage(link, url);
                        intent = null;
                    }
                    break;
            }
            // Only the luckyDraw and redeem branches leave an intent here, and each can carry the
            // one-shot custom user-agent extra.
            if(intent != null) {
                if(customUa) {
                    customUa = false;
                    intent.putExtra("is_webview_custom_ua", true);
                }
                startActivity(intent);
            }
        }

        void openPage(String url, String title) {
            Logger.debug("openPage:title:" + title);
            Logger.debug("openPage:link:" + url);
            Intent intent;
            if(url.equalsIgnoreCase("luckyDraw")) {
                intent = new Intent(getContext(), LuckyDrawActivity.class);
            }
            else if(url.contains("/redeem_draw") && getActivity() != null) {
                // Inside a LuckyDrawActivity, or when a title is given, the draw opens as a web
                // page; otherwise a new LuckyDrawActivity opens.
                if(getActivity() instanceof LuckyDrawActivity || title != null) {
                    intent = new Intent(getContext(), WebviewActivity.class);
                    intent.putExtra("webview.type.page", "lucky_draw_page");
                    intent.putExtra("lucky_draw_link", url);
                } else {
                    intent = new Intent(getContext(), LuckyDrawActivity.class);
                    intent.putExtra("other_url", url);
                }
            } else if(url.contains("/task")) {
                    intent = new Intent(getContext(), WebviewActivity.class);
                    intent.putExtra("webview.type.page", "gigs_page");
                    intent.putExtra("gigs_link", url);
            }
            else if(url.contains("/cashout")) {
                intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("webview.type.page", "redeem.type.page");
                intent.putExtra("tracking_url", url);
            }
            else if(url.contains("/cashback")) {
                // Affiliate-click cashback links open in an external viewer; all other cashback
                // links may first show an explanation dialog.
                if(url.contains("op=affiliate_click")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    // Saved so that onAction can open the cashback page with this URL and title
                    // once the user accepts the dialog.
                    cashbackTitle = title;
                    cashbackUrl = url;
                    SharedPreferencesUtil prefs = new SharedPreferencesUtil(getContext());
                    boolean shown = prefs.getBoolean("dialog_cashback", false);
                    if(!shown) {
                        Bundle bundle = new Bundle();
                        bundle.putString("dialog_type", "dialog_cashback");
                        DialogFragment dialog = MooDialog.newInstance(ExtendWebViewFragment.this, bundle);
                        dialog.show(getActivity().getSupportFragmentManager(), "cashback_dialog");
                        // Returning early here starts no activity and leaves customUa untouched,
                        // so a pending custom user-agent flag carries over to the next page
                        // opened.
                        return;
                    } else {
                        intent = new Intent(getContext(), WebviewActivity.class);
                        intent.putExtra("webview.type.page", "cashback_page");
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                    }
                }
            }
            else if(url.contains("?play=1")) {
                intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("webview.type.page", "spin_page");
                intent.putExtra("spin_url", url);
            }
            else if(url.contains("?ty=faq")) {
                intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("webview.type.page", "faq.page");
                intent.putExtra("tracking_url", url);
            }
            else if(url.contains("portal.example/") || url.contains("staging.example/")) {
                intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("webview.type.page", "other_page");
                intent.putExtra("tracking_url", url);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            if(title != null) {
                // The lucky-draw and redeem titles from noGem are shown as a snackbar on the new
                // screen instead of as its title.
                if(title.contains(ResourcesUtil.getString(com.moo.cash.athena.R.string.no_gem_lucky_draw)) || title.equals(ResourcesUtil.getString(com.moo.cash.athena.R.string.no_gem_redeem))) {
                    intent.putExtra("snack_bar_message", title);
                } else {
                    intent.putExtra("extendWebViewFragment.title", title);
                }
            }
            // The flag is consumed here so that only this one page gets the custom user agent.
            if(customUa) {
                customUa = false;
                intent.putExtra("is_webview_custom_ua", true);
            }
            startActivity(intent);
        }

        @JavascriptInterface
        public void attachTag(String tag, String value) {
            a2.I(false);
            a2.E1(tag, value);
        }
        /**
         * Shows the snackbar only when a message is given, after the tag is attached by the
         * two-argument overload.
         */
        @JavascriptInterface
        public void attachTag(String tag, String value, String message) {
            attachTag(tag, value);
            if(message != null) {
                Utils.showSnackbar(message, getActivity());
            }
        }
        @JavascriptInterface
        public void confirmTicket(int gems, int coin, int userTickets, String callback) {
            Logger.debug("confirmTicket:" + luckyDrawTotalTickets);
            // Ignored until onPageFinished sets pageFinished. This overload uses the luckyDrawLink
            // and luckyDrawTotalTickets fields, which subclasses fill in.
            if(pageFinished) {
                createTicketDialog(gems, coin, userTickets, callback, luckyDrawLink, luckyDrawTotalTickets);
            }
        }

        @JavascriptInterface
        public void confirmDialog(String title, String desc, String jsFunction) {
            // A non-cancellable yes/no dialog; on yes the jsFunction string is run as it stands,
            // so it must be a full script expression such as done(1).
            new AlertDialog.Builder(new android.view.ContextThemeWrapper(getActivity(), com.moo.cash.athena.R.style.AlertDialog))
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(desc)
                    .setPositiveButton(android.R.string.yes, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:" + jsFunction);
                                }
                            });
                        }
                    }).setNegativeButton(android.R.string.no, null)
                    .show();

        }

        @JavascriptInterface
        public void confirmTicket(int gems, int coin, int userTickets, String callback, String provablyFairLink, int totalTickets) {
            if(pageFinished) {
                createTicketDialog(gems, coin, userTickets, callback, provablyFairLink, totalTickets);
            }
        }

        @JavascriptInterface
        public void createCallbackListener(String callbackTag) {
            if(getContext() != null) {
                Logger.debug("calback_tag:" + callbackTag);
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(callbackReceiver, new IntentFilter(callbackTag));
            }
        }

        @JavascriptInterface
        public boolean isInstalled(String packageName) {
            return Utils.isPackageInstalled(packageName);
        }

        @JavascriptInterface
        public void deleteScreenshot(String name) {
            // Deletes the file the helper maps to this name; an unknown name or a missing file
            // does nothing.
            String s = screenshotHelper.m(name);
            if(s != null) {
                File file = new File(s);
                if(file.exists()) {
                    file.delete();
                }
            }
        }
        @JavascriptInterface
        public void dismissCustomLoadingDialog() {

            // Nulling the field lets the next showCustomLoadingDialog build a fresh dialog with
            // new text.
            if(customLoadingDialog != null) {
                customLoadingDialog.dismiss();
                customLoadingDialog = null;
            }

        }
        @JavascriptInterface
        public void openAutoRedirectPage() {
            // Same page type as the overload with the featured flag, but started without NEW_TASK
            // or is_featured.
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("webview.type.page", "auto_redirect_page");
            startActivity(intent);
        }
        @JavascriptInterface
        public void openYoutubeVideo(boolean isFeatured) {
            Intent intent = null;
            if(Utils.isDoubleVideoEnabled() && NetworkUtil.isOnAllowedNetwork(getContext())) {
                intent = new Intent(getContext(), EmbedDoubleVideoActivity.class);
            } else {
                intent = new Intent(getContext(), EmbedVideoActivity.class);
            }
            intent.putExtra("is_featured", isFeatured);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("other_url", url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void showDialog(String type, String data, int frequency) {

            // frequency is in seconds

            SharedPreferencesUtil prefs = new SharedPreferencesUtil(getContext());
            // A type never shown has no stored time, so 0 is used and the check below passes at
            // once.
            int seconds = prefs.getInt(type + "_TIMESTAMP", 0);
            Calendar savedCalendar = Utils.calendarFromSeconds(seconds);
            // Shown again only after frequency seconds: saved at 1000 with frequency 60, the
            // dialog reappears once the current time passes 1060.
            savedCalendar.add(Calendar.SECOND, frequency);
            Calendar currentCalendar = Calendar.getInstance();

            if (currentCalendar.after(savedCalendar)) {

                // Passes an empty type so the once-only flag of the two-argument showDialog is
                // skipped; the time stored below is what limits how often it shows.
                showDialog("", data);
                prefs.putInt2(type + "_TIMESTAMP", Utils.currentTimeSeconds());

            }

        }
        @JavascriptInterface
        public void callIntercom() {
            Utils.openSupportChat(getContext());
        }
        @JavascriptInterface
        public void clearHistory() {
            // Clearing is deferred to the next onPageFinished, so the page that is loading stays
            // and only the entries before it are dropped.
            clearHistoryPending = true;
        }
        @JavascriptInterface
        public void openPlaystoreScreenshotService(String name, String openedApp) {
            // The Play Store package name goes in as the third argument, so the three-argument
            // overload stores openedApp as opened_app and this package as top_most_app.
            String playStoreUrl = "com.android.vending";
            openScreenshotService(name, openedApp, playStoreUrl);
        }
        @JavascriptInterface
        public void openScreenshotService(String name, String fileName, String gigUrl) {
            if(getContext() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", name);
                // The filter link and the current page url go along with the request.
                bundle.putString("gig_filter_link", gigFilterLink);
                bundle.putString("gig_link", url);
                if(URLUtil.isValidUrl(gigUrl)) {
                    bundle.putString("opened_app", gigUrl);
                    bundle.putString("top_most_app", fileName);
                } else {
                    bundle.putString("opened_app", fileName);
                    bundle.putString("top_most_app", gigUrl);
                }
                NoticeResponse data = NoticeBackend.getCachedNotice();
                if(data != null) {
                    String[] items = data.force_notification_screenshot;
                    // force_notification_screenshot is true when the device manufacturer matches a
                    // listed name, ignoring case; with no notice or an empty list the key is left
                    // out.
                    if(items != null && items.length > 0) {
                        boolean enable = false;
                        for(String item : items) {
                            if(item.equalsIgnoreCase(Build.MANUFACTURER)) {
                                enable = true;
                                break;
                            }
                        }
                        bundle.putBoolean("force_notification_screenshot", enable);
                    }
                }
                screenshotHelper.x(getActivity(), ExtendWebViewFragment.this, bundle);
            }
        }
        @JavascriptInterface
        public void popUp(String message) {
            // A short platform toast with the page's text.
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
        @JavascriptInterface
        public void showSnackbar(String message) {
            Utils.showSnackbar(message, getActivity());
        }

        /**
         * Stores the callback and link in fields, because the ticket dialog answers through
         * onAction, which runs the callback or opens the link later.
         */
        private void createTicketDialog(int gems, int coin, int userTickets, String callback, String provablyFairLink, int totalTickets) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_type", "dialog_ticket");
            bundle.putInt("lucky_draw_user_coin", gems);
            bundle.putInt("lucky_draw_ticket_left", coin);

            bundle.putInt("lucky_draw_cost_per_ticket", userTickets);

            bundle.putBoolean("enable_payment", paymentEnabled);

            bundle.putString("provably_fair_link", provablyFairLink);
            Logger.debug("createTicketDialog:" + totalTickets);

            // The total is added only when positive, so a zero or negative value leaves the key
            // out of the dialog bundle.
            if(totalTickets > 0) {
                bundle.putInt("lucky_draw_total_ticket", totalTickets);
            }

            DialogFragment dialog = MooDialog.newInstance(ExtendWebViewFragment.this, bundle);
            dialog.show(getActivity().getSupportFragmentManager(), "lucky_draw_dialog");
            ticketCallback = callback;
            luckyDrawLink = provablyFairLink;
        }
    }

    /**
     * The constructor also binds the shared views and configures the WebView, so subclasses must
     * construct it with the fragment's inflated view before any load.
     */
    protected abstract class CustomWebViewClient extends WebViewClient {

        public CustomWebViewClient(View view, String url, String noticeTask) {

            // Sets the task name that executeTaskInBackground and onTaskCompleted compare against
            // to recognise the notice load.
            ExtendWebViewFragment.this.noticeTask = noticeTask;

            webView = (WebView) view.findViewById(com.moo.cash.athena.R.id.web);
            webView.setBackgroundColor(ResourcesUtil.getColor(com.moo.cash.athena.R.color.webview_background));
            errorView        = view.findViewById(com.moo.cash.athena.R.id.error);
            errorLabel       = (TextView) view.findViewById(com.moo.cash.athena.R.id.error_label);
            retryButton       = (Button)   view.findViewById(com.moo.cash.athena.R.id.retry);
            swipeRefresh      = (SwipeRefreshLayout) view.findViewById(com.moo.cash.athena.R.id.swipeContainer);
            swipeRefresh.setColorSchemeResources(com.moo.cash.athena.R.color.main_solid_color);

            // The string concatenation stores a null url as the text "null", so url is never null
            // afterwards and loadUrlWithCookies sees it as non-empty.
            ExtendWebViewFragment.this.url = "" + url;

            WebSettings webSettings = webView.getSettings();

            // Turns on autoplay without a tap, JavaScript, DOM storage, file access and multiple
            // windows; the last one is what makes onCreateWindow in the chrome client run.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportMultipleWindows(true);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            String defaultUserAgent = webView.getSettings().getUserAgentString();
            // Drops the "; wv" WebView marker and replaces any Chrome version in the agent with a
            // fixed one, so pages see the string of an ordinary browser.
            String currentUserAgent = defaultUserAgent.replace("; wv", "");
            currentUserAgent = currentUserAgent.replaceAll("Chrome\\/(\\d+\\.?)+","Chrome/70.0.3538.80");
            webView.getSettings().setUserAgentString(currentUserAgent);

            Logger.debug("url:" + ExtendWebViewFragment.this.url);

            // Skips the first load when initialLoadDone is already true.
            if(!initialLoadDone) {
                loadInitialUrl();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // confirmTicket checks this flag, so ticket dialogs can open only after a page has
            // finished loading.
            pageFinished = true;

            // With no connection the web view is hidden and the retry view shown; onClick on the
            // retry button reloads.
            if (Utils.isNetworkConnected()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                }

                webView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.GONE);
                errorLabel.setText(com.moo.cash.athena.R.string.connection_problem);
                errorView.setVisibility(View.VISIBLE);
            }
            swipeRefresh.setRefreshing(false);

            if(clearHistoryPending) {
                webView.clearHistory();
                clearHistoryPending = false;
            }

            // On redeem_draws pages the action bar shows the page title when it is non-empty,
            // otherwise the title passed in the fragment arguments; nothing changes when that
            // title is null.
            if(url.contains("redeem_draws"))  {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if(activity != null && !activity.isFinishing())
                {
                    ActionBar actionBar = activity.getSupportActionBar();
                    if(title != null && actionBar != null)
                    {
                        if (view.getTitle() != null && !view.getTitle().isEmpty()) actionBar.setTitle(view.getTitle());
                        else actionBar.setTitle(title);
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page clears pageFinished, so confirmTicket is ignored until it finishes
            // loading.
            swipeRefresh.setRefreshing(true);
            pageFinished = false;
            webView.setVisibility(View.VISIBLE);


        }

        // Parse navigation from the url

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("shouldOverrideUrlLoading:" + url);
            // Short links on this host leave the app for an external viewer.
            if(url.contains("short.example/") )
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            else {
                ProfileResponse profileResponse = ProfileBackend.loadProfile();
                // Only an exact match with the cached profile's terms link goes to the browser.
                if (profileResponse != null && url.equals(profileResponse.tos)) {
                    // handle TOS link in a browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    swipeRefresh.setRefreshing(true);
                    // The app's headers go only to its own hosts.
                    view.loadUrl(url, isTrustedUrl(url) ? headers : new HashMap<String, String>());
                }
            }
            // Returning true tells the WebView the navigation is handled here in every case; the
            // in-app load above passes its own headers.
            return true;
        }

    }

    /**
     * Handles the alert used to return values from evaluateJs, the file chooser and popup windows.
     */
    public class CustomWebChromeClient extends WebChromeClient {

        /**
         * Only one popup exists at a time; a new onCreateWindow replaces these references.
         */
        private AlertDialog popupDialog;
        private WebView popupWebView;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            // Confirming first lets the alert call in the page return without an alert ever being
            // shown to the user.
            result.confirm();

            // A reply has the form "id|value". For "5|My|Page", id is 5 and the value rebuilt from
            // the remaining parts is "My|Page", so pipes inside the value survive.
            String[] args = message.split("\\|");

            try {
                int id = Integer.parseInt(args[0]);

                EvalCallback callback = evalCallbacks.get(id);

                // An unknown id is not answered, but the alert is still reported as handled.
                if(callback != null) {
                    evalCallbacks.remove(id);

                    StringBuilder z_result = new StringBuilder();
                    for(int i = 1; i < args.length; i++) {
                        if(i > 1) { z_result.append("|"); }
                        z_result.append(args[i]);
                    }

                    callback.onResult(z_result.toString());
                }

                return true; // intercepted
            }
            catch(Exception ex) {
                // A message that does not start with a number throws NumberFormatException and
                // falls through to the default alert handling.
                return super.onJsAlert(view, url, message, result);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true means the WebView waits until fileUploadCallback is given a value in
            // onActivityResult.
            openFileChooser(webView, filePathCallback, fileChooserParams);
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            try {
                // Failures are swallowed so that a close with no popup ever opened does nothing.
                popupWebView.destroy();
            } catch (Exception e) {

            }
            try {
                popupDialog.dismiss();
            } catch (Exception e) {

            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // The popup gets its own WebView and a plain WebViewClient, so links in it are not
            // routed through shouldOverrideUrlLoading, but it shares this chrome client.
            final WebView newWebView = new WebView(getContext());
            newWebView.setVerticalScrollBarEnabled(false);
            newWebView.setHorizontalScrollBarEnabled(false);
            popupWebView = newWebView;

            newWebView.setWebViewClient(new WebViewClient());
            newWebView.setWebChromeClient(this);

            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setSavePassword(true);
            newWebView.getSettings().setSaveFormData(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), com.moo.cash.athena.R.style.AlertDialog);

            popupDialog = builder.create();
            popupDialog.setTitle("");
            popupDialog.setView(newWebView);
            popupDialog.show();
            // Clearing these window flags lets the popup's page take focus and bring up the soft
            // keyboard for its form fields.
            popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Third-party cookies are allowed in the popup so pages inside it can keep their
                // sign-in state.
                cookieManager.setAcceptThirdPartyCookies(newWebView, true);
            }

            // Hands the new WebView back to the opener through the transport in the message, which
            // completes the window.open call.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }

        // Upload image

        public void openFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            // Any earlier chooser that never got an answer receives null first; the WebView waits
            // for one value on each callback.
            if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(null);
            }
            fileUploadCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only when an app can take pictures and the target file
            // can be made.
            if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createScreenshotFile();
                    takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                } catch (Exception ex) {
                    // Error occurred while creating the File
                }
                Logger.debug("photoFile != null:" + (photoFile != null));
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Stored with a file: prefix because onActivityResult parses it into the URI
                    // returned when the camera returns no data intent.
                    cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    // The camera app writes through a content URI from this provider authority
                    // rather than a raw file path.
                    Uri photoURI = FileProvider.getUriForFile(getContext(),
                            "com.moo.cash.athena.provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            photoURI);
                } else {
                    takePictureIntent = null;
                }
            }

            // The chooser always offers picking an image, and the camera intent only when it was
            // built above.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            // Code 1 sends the result to the fileUploadCallback branch of onActivityResult.
            pendingRequestCode = 1;
            activityLauncher.launch(chooserIntent);

        }

    }

    /**
     * Receives the text that an evaluateJs expression produced in the page.
     */
    public interface EvalCallback {
        public void onResult(String value);
    }

    /**
     * Holds the argument key of the one-time snackbar message, despite the constant's name.
     */
    private static final String EXTRA_URL = "snack_bar_message";

    private static final String EXTRA_WEBVIEW_CUSTOM_UA = "is_webview_custom_ua";

    private static final int requestCode = 8888;

    /**
     * Base page address; loadNewUrl replaces it and the refresh action reloads it.
     */
    public String url;

    /**
     * When true, the web view client's constructor does not start the first load.
     */
    public boolean initialLoadDone;

    /**
     * Pending evaluateJs requests keyed by id; each entry is removed as its reply arrives.
     */
    public SparseArray<EvalCallback> evalCallbacks = new SparseArray<>();

    /**
     * Built in onTaskCompleted after the notice loads and reused by shouldOverrideUrlLoading for
     * trusted hosts; other hosts get an empty map.
     */
    public Map<String, String> headers = new HashMap<>();

    private BackgroundWorker backgroundWorker;

    /**
     * Script to run on return from usage-access settings; onResume clears it after at most one
     * run.
     */
    private String pendingUsageScript;

    private GamesBackend gamesBackend;

    private View errorView;

    private TextView errorLabel;

    private String snackBarMessage;

    private WebView webView;

    private SwipeRefreshLayout swipeRefresh;

    private String noticeTask;

    private Button retryButton;

    /**
     * Page function run by onAction with the ticket dialog's result.
     */
    protected String ticketCallback;

    protected boolean paymentEnabled;

    protected String luckyDrawLink;

    protected String gigFilterLink;

    protected String title;

    protected int luckyDrawTotalTickets;

    /**
     * Source of evalCallbacks ids; the first call gets 1.
     */
    private AtomicInteger evalCounter = new AtomicInteger(0);

    private Uri photoUri = null;

    /**
     * file: URI string of the last camera target, used when the camera returns no data.
     */
    private String cameraPhotoPath;

    /**
     * The WebView's pending chooser answer; onActivityResult sets it back to null after replying.
     */
    private ValueCallback<Uri[]> fileUploadCallback;

    /**
     * Page function that receives the Base64 gallery image and its size.
     */
    private String imageCallbackName;

    /**
     * Runs the callback_param script sent with the matching action, then unregisters itself, so
     * each registration answers once.
     */
    BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(context != null) {
                webView.loadUrl("javascript:" + intent.getStringExtra("callback_param"));
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    };

    /**
     * Active only between onResume and onPause; runs the script in the
     * extendWebViewFragment_js_callback extra on the main thread.
     */
    private BroadcastReceiver jsCallbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if(webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + intent.getStringExtra("extendWebViewFragment_js_callback"));
                    }
                });
            }
        }
    };

    private String cashbackUrl;

    /**
     * True once the notice task has loaded the page with headers; while true, reloadPage reloads
     * the WebView instead of running the task.
     */
    private boolean noticeLoaded;

    private AlertDialog alertDialog;

    private ProgressDialog redirectDialog;

    private ProgressDialog customLoadingDialog;

    /**
     * The last encrypt request, resent by the retry path and by the retry dialog.
     */
    private Bundle encryptBundle;

    private boolean webviewCustomUa;

    /**
     * Set from page script and honoured in the next onPageFinished.
     */
    private boolean clearHistoryPending;

    private zl1 screenshotHelper;

    protected TextView gemsText;

    protected TextView coinText;

    /**
     * Created lazily in isTimestampExpired; no other method here assigns it.
     */
    private SharedPreferencesUtil prefs;

    private PlayDialog playDialog;

    /**
     * Failed encrypt attempts in a row; reset to 0 on success or by the retry button.
     */
    private int retryCount = 0;

    private String cashbackTitle;

    protected String trackingUrl;

    /**
     * False from onPageStarted until onPageFinished.
     */
    protected boolean pageFinished;

    /**
     * Tells onActivityResult which launch the result belongs to: 1 is the file chooser, 2 the
     * gallery.
     */
    private int pendingRequestCode;

    private ActivityResultLauncher<Intent> activityLauncher;

    private double fileSizeKb(String path) {
        // Divides as long before widening, so a 1,536-byte file gives 1.0 rather than 1.5.
        return new File(path).length()/1024;
    }

    /**
     * Decides whether the app's headers may go with a link. True for the current page's host or
     * portal.example, staging.example and their subdomains: a.portal.example passes, while
     * otherportal.example fails because it neither equals nor ends with ".portal.example". Links
     * with no host fail.
     */
    private boolean isTrustedUrl(String link) {
        String host = Uri.parse(link).getHost();
        if (host == null) {
            return false;
        }
        String pageHost = url == null ? null : Uri.parse(url).getHost();
        return host.equalsIgnoreCase(pageHost) || host.equals("portal.example") || host.endsWith(".portal.example")
                || host.equals("staging.example") || host.endsWith(".staging.example");
    }

    private double fileSizeKb(Uri uri) throws FileNotFoundException {
        // A picked image is a content URI, whose path names no file; its provider knows the size.
        AssetFileDescriptor descriptor = getContext().getContentResolver().openAssetFileDescriptor(uri, "r");
        // getLength can report AssetFileDescriptor.UNKNOWN_LENGTH (-1) for some providers; the
        // division then gives 0.
        long length = descriptor.getLength();
        try {
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length/1024;
    }

    /**
     * Only turns cookies on and starts the notice task; the page itself is loaded in
     * onTaskCompleted. An empty url starts no task and so loads nothing.
     */
    private void loadUrlWithCookies() {

        CookieManager cookieManager =  CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);

        if (!url.isEmpty()) backgroundWorker.executeTask(noticeTask, null, this);
    }

    /**
     * Built once and reused until dismissRedirectDialog clears it; it cannot be cancelled, so it
     * stays up until check_redirect_url completes.
     */
    private void showRedirectDialog() {
        if(redirectDialog == null) {
            redirectDialog = new ProgressDialog(getContext());
            redirectDialog.setIndeterminate(true);
            redirectDialog.setCancelable(false);
            redirectDialog.setMessage(getString(com.moo.cash.athena.R.string.redirect_facebook));
        }
        redirectDialog.show();
    }

    /**
     * Only builds alertDialog; onTaskCompleted shows it. Under three failures it is a progress
     * view with the count, for example "(2)"; from three on it is a retry or cancel dialog.
     */
    private void showRetryDialog() {
        if(retryCount >= 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), com.moo.cash.athena.R.style.AlertDialog));
            builder.setCancelable(false);
            builder.setTitle(com.moo.cash.athena.R.string.no_internet_connection);
            builder.setMessage(com.moo.cash.athena.R.string.no_internet_connection_try_again);
            builder.setPositiveButton(com.moo.cash.athena.R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A manual retry starts the count again, so up to three more automatic
                    // attempts follow.
                    retryCount = 0;
                    backgroundWorker.restartTask("SpinWheelWebViewFragment.task_game_encrypt", encryptBundle, ExtendWebViewFragment.this);
                }
            });
            builder.setNegativeButton(com.moo.cash.athena.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(getActivity() != null) {
                        // Cancel closes the whole screen rather than leaving the page waiting for
                        // the encrypt callback.
                        getActivity().finish();
                    }
                }
            });
            alertDialog = builder.create();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            View view = getLayoutInflater().inflate(com.moo.cash.athena.R.layout.layout_progress_dialog, null);
            TextView txtTitle = view.findViewById(com.pollfish.R.id.title);
            txtTitle.setText(ResourcesUtil.getString(com.moo.cash.athena.R.string.reconnect_server) + " (" + retryCount + ")");
            builder.setView(view);

            alertDialog = builder.create();
        }
    }

    /**
     * Clearing the field makes showRedirectDialog build a new dialog next time.
     */
    private void dismissRedirectDialog() {
        Logger.debug("closeRedirectDialog:" + (redirectDialog != null));
        if(redirectDialog != null) {
            redirectDialog.dismiss();
            redirectDialog = null;
        }
    }

    @NonNull
    private File createScreenshotFile() {
        // Every capture uses the same file name in the app's external Screenshots folder, so each
        // new photo overwrites the previous one.
        File storageDir = new File(App.getInstance().getExternalFilesDir(null).getAbsoluteFile().getAbsolutePath(), "Screenshots");

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = new File(storageDir + File.separator + "Gig_Img_Temp.jpg");

        Logger.debug("image path:" + image.getAbsolutePath());
        return image;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        int resultCode = result.getResultCode();

        Intent intent = result.getData();

        // Gallery branch: decodes the chosen image and passes it to the page; a cancelled pick or
        // missing data falls through to the chooser check.
        if(pendingRequestCode == 2 && resultCode == Activity.RESULT_OK && intent != null) {
            Uri selectedImage = intent.getData();
            String path = selectedImage.getPath();
            String[] split = path.split("/");
            String name = split[split.length -1];
            // The spinner is started here and left to the page, which can stop it through
            // onUploadComplete or setLoading.
            if(swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            try (InputStream stream = getContext().getContentResolver().openInputStream(selectedImage)) {
                Bitmap bitmap =   BitmapFactory.decodeStream(stream);
                if(bitmap != null) {
                    String encodedImage = bitmapToBase64(bitmap);
                    // The page function receives the JPEG's Base64 in quotes and the size in KB,
                    // for example cb("...",12.0).
                    webView.loadUrl("javascript:" + imageCallbackName + "(\"" + encodedImage + "\"," + fileSizeKb(selectedImage) + ")");
                }
            }
            catch (IOException | NullPointerException e) {
                // Read errors, a null URI and a failed size lookup land here and show a short
                // failure message when the activity is still alive.
                e.printStackTrace();
                if(getActivity() != null && !getActivity().isFinishing()) {
                    Utils.showSnackbar("Failed to upload image",getActivity());
                }
            }
            return;
        }

        // Chooser branch: the WebView always gets an answer, null when cancelled, so later file
        // inputs on the page keep working.
        if(pendingRequestCode == 1 && fileUploadCallback != null) {

            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK) {
                Logger.debug("data == null:" + (intent == null));
                // A camera capture may return no data intent; the saved camera path is then used.
                if (intent == null) {
                    Logger.debug("mCameraPhotoPath:" + cameraPhotoPath);
                    if(cameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    Logger.debug("Document:" + dataString);
                    // A data intent without a URI also falls back to the camera path.
                    if (dataString == null) {
                        dataString = cameraPhotoPath;
                    }

                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            fileUploadCallback.onReceiveValue(results);
            fileUploadCallback = null;

        }

    }

    @Override
    public void onClick(View view) {
        // Resetting noticeLoaded forces reloadPage back through the notice task, which rebuilds
        // the headers before loading.
        if(view.getId() == com.moo.cash.athena.R.id.retry) {
            noticeLoaded = false;
            reloadPage();
        }
    }

    /**
     * Reads the one-time snackbar message, the custom user-agent flag and the title from the
     * arguments, and prepares the screenshot helper, the background worker and the result
     * launcher.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (this.getActivity() != null) {
            MoPub.onCreate(this.getActivity());
        }

        if (bundle != null) {

            if(bundle.containsKey(EXTRA_URL)) {
                snackBarMessage = bundle.getString(EXTRA_URL);
                // Removing the key from the arguments means a fragment recreated from these
                // arguments does not show the message again.
                bundle.remove(EXTRA_URL);
            }
            if(bundle.containsKey(EXTRA_WEBVIEW_CUSTOM_UA)) {
                webviewCustomUa = bundle.getBoolean(EXTRA_WEBVIEW_CUSTOM_UA);
            }
            if(bundle.containsKey("extendWebViewFragment.title")) {
                title = bundle.getString("extendWebViewFragment.title");
            }

        }
        screenshotHelper = zl1.u();
        screenshotHelper.v(getActivity(), this);
        if(getActivity() != null) {
            backgroundWorker = new BackgroundWorker(getActivity());
        }

        // Must be registered here, before the fragment starts; both launches in this class share
        // this launcher and are told apart by pendingRequestCode.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    @Override
    public void onDestroy() {
        // Lifecycle events are passed on to MoPub in every lifecycle method, and the callback
        // receiver and web view are released here.
        super.onDestroy();
        if (this.getActivity() != null) {
            MoPub.onDestroy(this.getActivity());
        }
        if(getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(callbackReceiver);
        }
        Utils.destroyWebView(webView);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (this.getActivity() != null) {
            MoPub.onPause(this.getActivity());
        }
        // Listeners are detached while paused and attached again in onResume, so taps and pulls do
        // nothing in between.
        swipeRefresh.setOnRefreshListener(null);
        retryButton.setOnClickListener(null);
        CookieSyncManager.getInstance().stopSync();
        if(getContext() != null) {
            // Paired with the registration in onResume, so the script receiver is active only
            // while the fragment is in the foreground.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(jsCallbackReceiver);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        screenshotHelper.w(getContext());
        if (this.getActivity() != null) {
            MoPub.onResume(this.getActivity());
        }
        swipeRefresh.setOnRefreshListener(this);
        retryButton.setOnClickListener(this);
        // The argument snackbar is shown once and then cleared.
        if(snackBarMessage != null) {
            Utils.showSnackbar(snackBarMessage, getActivity());
            snackBarMessage = null;
        }
        if(getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(jsCallbackReceiver, new IntentFilter("extendWebViewFragment_callback_receiver"));
            // Runs the pending usage script only if access is now granted; either way it is
            // cleared so it cannot run twice.
            if(pendingUsageScript != null) {
                if(webView != null && AppUsageStateManager.hasUsageAccess(getContext())) {
                    webView.loadUrl("javascript:" + pendingUsageScript);
                }
                pendingUsageScript = null;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's history into the fragment state for onViewStateRestored.
        webView.saveState(outState);
    }

    @Override
    public void onStart() {

        super.onStart();

        if (this.getActivity() != null) {
            MoPub.onStart(this.getActivity());
        }

    }

    @Override
    public void onStop() {

        super.onStop();

        if (this.getActivity() != null) {
            MoPub.onStop(this.getActivity());
        }

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A first start has no state; a device's WebView ignores null, Robolectric's does not.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        // JPEG at quality 70, encoded with NO_WRAP so the text has no line breaks and fits in one
        // script string literal.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOS);
        String base64Str = Base64.encodeToString(byteArrayOS.toByteArray(),Base64.NO_WRAP);
        return base64Str;
    }

    /**
     * True when the current time is after the stored millisecond time; a missing key reads 0, the
     * epoch, so it counts as expired.
     */
    boolean isTimestampExpired(String key) {
        if (prefs == null)
            prefs = new SharedPreferencesUtil(getContext());
        Calendar currentTime = Calendar.getInstance();
        Calendar savedTime = Calendar.getInstance();
        savedTime.setTimeInMillis(prefs.getLong(key, 0));
        return currentTime.after(savedTime);
    }
    @Override
    public void onRewardedVideoFailed(String placementId, String errorMessage) {

        if(getActivity() != null) {
            // Shows the play dialog unless one is already on screen; a dialog created but never
            // shown blocks this.
            if(playDialog == null || (playDialog.getDialog() != null && !playDialog.getDialog().isShowing())) {
                Bundle bundle = new Bundle();
                playDialog = PlayDialog.newInstance(bundle);
                playDialog.show(getActivity().getSupportFragmentManager(), "play_dialog");
            }
        }
    }

    @Override
    public void onRewardedVideoClosed2() {

    }

    @Override
    public void onRewardedVideoLoaded() {
        // Leaves an open play dialog as it is rather than stacking a second one.
        if(playDialog != null && (playDialog.getDialog() != null && playDialog.getDialog().isShowing())) {
            return;
        }
        if(getActivity() != null) {
            NoticeResponse data = NoticeBackend.getCachedNotice();
            SharedPreferencesUtil prefs = new SharedPreferencesUtil(getContext());

            boolean isVideo;
            if(data == null) {
                isVideo = true;
            } else {
                // Video is offered while the remaining count, which defaults to the notice limit,
                // is above 0 and video is enabled; with no notice it is offered anyway.
                isVideo = prefs.getInt("viedo_watched_left", data.video.limit) > 0 && data.video.enable;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("play_dialog_is_video", isVideo);
            playDialog = PlayDialog.newInstance(bundle);
            playDialog.show(getActivity().getSupportFragmentManager(), "play_dialog");
        }
    }

    @Override
    public void onCallback(final String callbackValue) {
        if(webView != null) {
            // Posted so the script runs on the main thread, whatever thread the caller used.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + callbackValue);
                }
            });
        }
    }

    /**
     * Wraps expr so the page alerts "id|value". With id 3 and expr document.title, the page alerts
     * "3|" plus the title, and onJsAlert calls callback with the title.
     */
    public void evaluateJs(String expr, EvalCallback callback)
    {
        int id = this.evalCounter.incrementAndGet();
        this.evalCallbacks.put(id, callback);
        this.webView.loadUrl("javascript:alert((function(){return '" + id + "|' + " + expr + "})())");
    }

    /**
     * Loads the page when the web view client is set up; a tab that loads later overrides it.
     */
    public void loadInitialUrl() {
        reloadPage();
    }

    public void reloadIfNeeded() {
        // Starts the notice load only when the page has not been loaded with headers yet.
        if (!noticeLoaded) {
            loadUrlWithCookies();
        }
    }

    /**
     * Hides the error view and starts the spinner, then reloads in place when the notice is
     * already loaded; otherwise it reruns the notice task, which loads url with fresh headers.
     */
    public void reloadPage() {
        if(errorView != null)
        {
            errorView.setVisibility(View.GONE);
        }
        if(webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                }
            });
        }
        if(noticeLoaded) {
            if(webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {

                        swipeRefresh.setRefreshing(true);
                        webView.reload();
                    }
                });
            }
        } else {
            loadUrlWithCookies();
        }
    }

    void loadNewUrl(String newUrl) {
        // Clearing noticeLoaded makes the load go through the notice task, so the new address is
        // loaded with rebuilt headers.
        url = newUrl;
        noticeLoaded = false;
        loadUrlWithCookies();
    }

    @Override
    public void onRefresh() {
        this.reloadPage();
    }

    /**
     * Runs on the worker's background thread and returns the result that onTaskCompleted receives.
     */
    @Override
    public Result executeTaskInBackground(String task, Bundle bundle) {
        Result result = null;
        if(task.equals(noticeTask)) {
            NoticeResponse data = NoticeBackend.getCachedNotice();
            // The network fetch runs only when no notice is cached; a failed fetch is returned as
            // it is, so onTaskCompleted shows the error view.
            if(data == null) {
                NoticeBackend noticeBackend = new NoticeBackend();
                result = noticeBackend.fetchNotice();
                if (!result.isSuccess()) {
                    return result;
                }
            }
            // With a usable notice the task returns a Result wrapping null; onTaskCompleted reads
            // headers from the cache, not from this result.
            result = new Result(null);
        } else if(task.equals("check_redirect_url")) {
            String redirectUrl = bundle.getString("redirect_url");
            // Resolves the redirect link on this thread; the resolved string is the result's data.
            result = Link.requestUrl(redirectUrl);
        } else if (task.equals("SpinWheelWebViewFragment.task_game_encrypt")) {
            if (bundle.containsKey("encrypted_link")) {
                // The games backend is created on first use and reused for later retries.
                if(gamesBackend == null) {
                    gamesBackend = new GamesBackend();
                }
                String link = bundle.getString("encrypted_link");
                String code = bundle.getString("encrypted_code");
                result = gamesBackend.encryptCode(link, code);
            }
        }
        return result;
    }

    @Override
    public void onTaskCompleted(String task, Result result) {
        if(task.equals(noticeTask)) {
            if(result.isSuccess()) {
                // Only the first success builds headers and loads, so repeated completions do not
                // reload the page.
                if (!noticeLoaded) {
                    this.noticeLoaded = true;

                    headers = new HashMap<>();

                    NoticeResponse noticeData = NoticeBackend.getCachedNotice();

                    if(noticeData != null) {
                        String appKey = noticeData.app_key;

                        if(appKey != null) {
                            headers.put("App-Key", appKey);
                        }
                    }

                    // App-Hash is computed once per notice load, so links followed later send the
                    // same value until the next full load.
                    headers.put("App-Hash", Utils.encryptedTimestamp());
                    headers.put("X-Requested-With", "com.android.browser");
                    // The first load of url sends these headers; later in-app links get them only
                    // through shouldOverrideUrlLoading for trusted hosts.
                    webView.loadUrl(url, headers);

                }
            } else {
                // A failed notice load hides the page and shows the error view with its retry
                // button.
                swipeRefresh.setRefreshing(false);
                webView.setVisibility(View.GONE);
                errorLabel.setText(com.moo.cash.athena.R.string.connection_problem);
                errorView.setVisibility(View.VISIBLE);
            }
        } else if(task.equals("check_redirect_url")) {

            if(result.isSuccess()) {
                String link = (String) result.getData();
                // An empty or null resolved link opens nothing, but the dialog is still dismissed.
                if(link != null && !link.isEmpty()) {
                    Utils.openUrl(getContext(), link);
                }
            }
            dismissRedirectDialog();
        } else if(task.equals("SpinWheelWebViewFragment.task_game_encrypt")) {
            EncryptResponse data = (EncryptResponse) result.getData();
            // Any retry dialog from the previous attempt is closed before the outcome is handled.
            if(alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            if(data != null && data.success) {
                // On success the web view, paused on the first failure, is resumed and the
                // returned callback script runs.
                webView.onResume();
                webView.loadUrl("javascript:" + data.callback);
                retryCount = 0;
            } else if(data == null && encryptBundle != null) {
                // The first failure pauses the web view; with retryCount 0, 1 and 2 a new attempt
                // starts, and at 3 only the retry or cancel dialog appears.
                if(retryCount == 0) {
                    Logger.debug("clearFocus webview");
                    webView.onPause();
                }
                if(retryCount < 3){
                    backgroundWorker.restartTask("SpinWheelWebViewFragment.task_game_encrypt", encryptBundle, this);
                }
                showRetryDialog();
                if(alertDialog != null && !alertDialog.isShowing()) {
                    alertDialog.show();
                }
                retryCount++;
            }
        }
    }

    /**
     * Handles a button choice from MooDialog by its type; a ticket result with no matching branch
     * is passed to the saved page callback.
     */
    @Override
    public void onAction(String type) {
        if(type.equalsIgnoreCase("dialog_gem") && getContext() != null) {
            Update.openUrl(getContext(), "http://short.example/gems");
        }
        else if(type.equalsIgnoreCase("dialog_cashback")) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("webview.type.page", "cashback_page");
            intent.putExtra("url", cashbackUrl);
            intent.putExtra("title", cashbackTitle);
            startActivity(intent);
        }
        else if(type.equals("dialog_ticket_win") && trackingUrl != null) {
            // The redeem page is started after the current activity is told to finish, so this
            // screen does not stay behind it.
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("webview.type.page", "redeem.type.page");
            intent.putExtra("tracking_url", trackingUrl);
            if(getActivity() != null) {
                getActivity().finish();
            }
            startActivity(intent);
        }
        else if(type.equals("dialog_ticket") && luckyDrawLink != null) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("webview.type.page", "lucky_draw_page");
            intent.putExtra("lucky_draw_link", luckyDrawLink);
            startActivity(intent);
        }
        else if(ticketCallback != null) {
            Logger.debug("mTicketCallback:" + ticketCallback);
            Logger.debug("mTicketCallback:type:" + type);
            // The type goes into the call unquoted, so it must be a valid script value: a type of
            // 3 runs cb(3).
            webView.loadUrl("javascript:" + ticketCallback + "(" + type + ")");
        }
    }

    /**
     * Nothing to release when a dialog reports it was destroyed.
     */
    @Override
    public void onDestroyed() {

    }
}
