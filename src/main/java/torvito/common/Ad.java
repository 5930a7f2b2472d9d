/*
 * Static entry points for the app's ad and offer-wall flows: loading and showing rewarded videos
 * through the MoPub SDK, opening offer and survey screens, handing tracking data to a background
 * service, and routing ad clicks. Whether a rewarded video is requested or shown depends on flags
 * in the notice cached by NoticeBackend, so nothing happens until that notice is cached.
 * Rewarded-video state lives in static fields shared by every caller. cancel sets the cancelled
 * flag, the listener installed by loadMopubVideo checks it before forwarding load results, and the
 * next loadMopubVideo clears it again. Load results reach callers through RewardedVideoAdListener
 * on the activity's UI thread.
 */
package torvito.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import torvito.activity.ProfileActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.AdBackend;
import torvito.backend.InstalledBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.AdItem;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.Analytics;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Http;
import torvito.core.Logger;
import torvito.service.HeadRequestService;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.adscendmedia.sdk.ui.OffersActivity;
import com.torvito.TorvitoAdTrackingService;
import com.moo.cash.athena.R;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.pollfish.main.PollFish;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class Ad {

    private static Handler handler = new Handler();
    private static Runnable timeoutRunnable;
    private static Intent pendingIntent;

    /**
     * Set by cancel and cleared at the start of each loadMopubVideo; while it is true the MoPub
     * listener drops load and playback results, so a cancelled request never reaches its caller.
     */
    private static boolean cancelled;

    public static void initAds(Context context) {

    }

    /**
     * Returns silently without an activity or a cached notice. Each provider entry in the notice
     * that is present and enabled is started in turn; a null or disabled entry is skipped without
     * any failure callback.
     */
    public static void loadRewardedVideo(final Activity activity, final RewardedVideoAdListener listener) {
        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
        if (activity == null || noticeResponse == null) {
            return;
        }

        AdItem moPubAdItem = noticeResponse.mopub_video;
        if (moPubAdItem != null && moPubAdItem.enable) {
            loadMopubVideo(activity, moPubAdItem, listener);
        }

        AdItem fyberAdItem = noticeResponse.fyber_video;
        if (fyberAdItem != null && fyberAdItem.enable) {
            loadFyberVideo(activity, fyberAdItem, listener);
        }
    }

    public static void onActivityPaused(Activity activity) {
    }

    public static void onActivityResumed(Activity activity) {
    }

    private static boolean hasPendingIntent() {
        return pendingIntent != null;
    }

    private static boolean hasMopubVideo() {
        return MoPubRewardedVideos.hasRewardedVideo(Config.apiKey);
    }

    /**
     * True when MoPub already holds a loaded video for the Config.apiKey ad unit, or when a
     * pending intent is stored.
     */
    public static boolean isRewardedVideoAvailable() {
        return hasMopubVideo() || hasPendingIntent();
    }

    /**
     * Removes any queued timeout and detaches the MoPub listener so no further SDK callbacks
     * arrive. It also sets cancelled, so a listener that is still referenced ignores its results.
     * A later loadMopubVideo resets the flag and installs a fresh listener.
     */
    public static void cancel() {
        if (timeoutRunnable != null && handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        MoPubRewardedVideos.setRewardedVideoListener(null);
        cancelled = true;
    }

    public static void loadMopubVideo(final Activity activity, AdItem adItem, final RewardedVideoAdListener listener) {
        // Serializes loads. The literal is interned, so every call locks the same object and
        // listener installation plus request happen one at a time.
        synchronized ("load_rewarded_mopub") {
            // A missing activity or a disabled item is reported to the listener as a failure
            // carrying a diagnostic string. adItem itself must be non-null, because its flag is
            // read here.
            if (activity == null || !adItem.enable) {
                if (listener != null) {
                    listener.onRewardedVideoFailed("mopub activity=" + activity + ", adItem.enable=" + adItem.enable, "mopubAd");
                }
                return;
            }
            // Reset so that a cancel issued for an earlier request does not suppress this
            // request's callbacks.
            cancelled = false;

            // Clearing first detaches the previous request's listener before the new one is
            // registered.
            MoPubRewardedVideos.setRewardedVideoListener(null);
            MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {

                boolean activityAlive;
                boolean closed;

                {
                    // Snapshot taken once at registration. If the activity was already finishing
                    // then, load and playback results are never forwarded.
                    activityAlive = !activity.isFinishing();
                    closed = false;
                }

                @Override
                public void onRewardedVideoStarted(@NonNull String adUnitId) {
                    Log.e("MoPub", "onRewardedVideoStarted");

                }

                @Override
                public void onRewardedVideoClosed(@NonNull String adUnitId) {
                    Log.e("MoPub", "onRewardedVideoClosed:" + closed);
                    // Forwarded directly on the SDK's callback thread, without the activityAlive
                    // and cancelled checks that guard load results.
                    if (listener != null) {
                        listener.onRewardedVideoClosed2();
                    }
                }

                @Override
                public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
                                                     @NonNull MoPubReward reward) {
                    // The reward outcome is only logged; no crediting happens in this method.
                    Log.e("MoPub", "onRewardedVideoCompleted:" + reward.isSuccessful());
                }

                @Override
                public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                    Log.e("MoPub", "onRewardedVideoLoadSuccess");
                    // Posted to the UI thread only if the activity was alive at registration and
                    // no cancel has happened since; otherwise the result is dropped.
                    if (activityAlive && !cancelled) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onRewardedVideoLoaded();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onRewardedVideoLoadFailure(@NonNull String adUnitId,
                                                       @NonNull final MoPubErrorCode errorCode) {
                    Log.e("MoPub", "onRewardedVideoLoadFailure");
                    // The analytics event is logged even when cancelled or the activity is gone;
                    // only the listener call is gated.
                    Analytics.logErrorEvent("Rewarded Video", "mopub_error", errorCode.toString());
                    if (activityAlive && !cancelled) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onRewardedVideoFailed("Mopub Arg=" + errorCode.toString(), "mopubAd");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
                                                         @NonNull final MoPubErrorCode errorCode) {
                    Log.e("MoPub", "onRewardedVideoPlaybackError");
                    // A playback error is handled exactly like a load failure: it logs the same
                    // analytics event and makes the same onRewardedVideoFailed call with the error
                    // code.
                    Analytics.logErrorEvent("Rewarded Video", "mopub_error", errorCode.toString());
                    if (activityAlive && !cancelled) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onRewardedVideoFailed("Mopub Arg=" + errorCode.toString(), "mopubAd");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onRewardedVideoClicked(@NonNull String adUnitId) {
                }
            });
            // Empty keywords, null for the next two arguments, and the user's uid from
            // ProfileBackend as the customer id.
            MoPubRewardedVideoManager.RequestParameters parameters = new MoPubRewardedVideoManager.RequestParameters("", null, null, ProfileBackend.getUid());
            // The ad unit is Config.apiKey, the same id that hasMopubVideo and showMopubVideo use,
            // so a video loaded here is the one they find.
            MoPubRewardedVideos.loadRewardedVideo(Config.apiKey, parameters);
        }
    }

    public static void loadFyberVideo(final Activity activity, AdItem adItem, final RewardedVideoAdListener listener) {
    }

    private static void showPollfishUnavailableToast(Activity activity) {
        Utils.showColoredSnackbar("Pollfish survey not available in this moment, please try again later", activity, R.color.primary);
    }

    /**
     * Callbacks for rewarded-video loading. onRewardedVideoFailed receives a diagnostic text and a
     * source tag, which is "mopubAd" in this file. onRewardedVideoClosed2 fires when the video is
     * dismissed.
     */
    public interface RewardedVideoAdListener {

        void onRewardedVideoLoaded();

        void onRewardedVideoFailed(String what, String v);

        void onRewardedVideoClosed2();
    }


    // Builds "<userId>-<versionCode>-<first 10 hex chars of MD5(userId + versionCode + apiKey)>"
    private static String buildPeanutlabsUserId(int versonCode, String apiKey, String userId) {
        // For example, userId "42", versionCode 7 and apiKey "k" hash the string "427k", and the
        // result is "42-7-" followed by the first ten hex characters of that digest.
        String plainText = userId + Integer.toString(versonCode) + apiKey;
        String hashText = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(plainText.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255, so toHexString yields one
                // or two digits. The loop pads single digits, so 0x0a becomes "0a", and 16 bytes
                // give 32 characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            hashText = hexString.toString();

        } catch (NoSuchAlgorithmException ignored) {

        }

        return userId + "-" + versonCode + "-" + hashText.substring(0, 10);
    }

    /**
     * Reads the stored invitation code every time, but acts only when send is true. It then builds
     * an &-joined key=value payload and starts TorvitoAdTrackingService with that payload and the
     * extra values below.
     */
    public static void sendMoolockerData(Context context, boolean send) {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(context);
        String ivc = prefs.getString("pref_invitation_code", "");

        if (send) {
            // Cleared before the service starts. The local ivc already holds the old value, so it
            // still goes into this payload.
            prefs.putString2("pref_invitation_code", "");
            Intent intent = new Intent(context, TorvitoAdTrackingService.class);
            List<String> list = new ArrayList<>();

            ProfileResponse cachedProfile = ProfileBackend.loadProfile();
            // A returned profile must carry a non-null profile object, because only u_mail is
            // null-checked.
            if (cachedProfile != null && cachedProfile.profile.u_mail != null) {
                list.add("em=" + cachedProfile.profile.u_mail);
            }

            NoticeResponse notice = NoticeBackend.getCachedNotice();

            // The ivc entry is added even when the stored code is empty, giving "ivc=".
            list.add("ivc=" + ivc);
            list.add("phm=" + Build.MODEL);
            String countryCode = Utils.getCountryCode2();
            if(countryCode != null) {
                list.add("cc=" + countryCode);
            }

            list.add("grp=mc");

            // For example, with no email and country "US" the result is
            // "ivc=X1&phm=<model>&cc=US&grp=mc".
            String searchKeywordTracking = TextUtils.join("&", list);

            intent.putExtra("moolocker_data", searchKeywordTracking);
            Logger.debug("Http.getCookie() present:" + (Http.getCookie2("http://www.rewards.example") != null));
            intent.putExtra("moolocker_cookie", Http.getCookie2("http://www.rewards.example"));
            intent.putExtra("moolocker_app_hash", Utils.encryptedTimestamp());

            if (notice != null) {
                intent.putExtra("moolocker_app_key", notice.app_key);
            }

            // Every extra is attached before startService, so the service receives the full set.
            intent.putExtra("moolocker_debug", Config.uploadHubEnabled);


            context.startService(intent);
            // Removing the extra after the call only changes this local Intent object; the service
            // was started with the extras that were present at the call.
            intent.removeExtra("moolocker_app_hash");

            prefs.putInt2("enable_referral", 0);
        }
    }

    /**
     * Passes the country code, the connection info and the lower-cased brand in a Hashtable, along
     * with Config.variantId and the transaction id, to the offers SDK's intent builder, then
     * starts the returned intent.
     */
    public static void showAdscendOffers(Activity activity, String transactionID) {
        Hashtable<String, String> list = new Hashtable<>();
        String countryCode = Utils.getCountryCode2();
        // Hashtable rejects null values, so an unknown country code is replaced by "-".
        if(countryCode == null) {
            countryCode = "-";
        }
        list.put(OffersActivity.u, countryCode);
        list.put(OffersActivity.v, Utils.connectionInfo());
        list.put(OffersActivity.w, Config.getBrand().toLowerCase());
        Intent intent = OffersActivity.Z(activity, "YOUR_ADSCEND_PUBLISHER_ID", Config.variantId, transactionID, list);
        activity.startActivity(intent);
    }

    /**
     * Builds the signed user id from versionCode, clientKey and the transaction id, then opens
     * WebviewActivity in its peanutlabs_page mode with a URL carrying that id.
     */
    public static void showPeanutlabsOffers(Activity activity, String transactionID) {

        String peanutUserID = buildPeanutlabsUserId(Config.versionCode, Config.clientKey, transactionID);
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra("webview.type.page", "peanutlabs_page");

        intent.putExtra("pl_url", "http://www.peanutlabs.com/userGreeting.php?userId=" + peanutUserID + "&mobile_sdk=true&ref=android_sdk");
        activity.startActivity(intent);
    }

    public static void showPollfishSurvey(final Activity activity, String transactionID) {
        // A progress snackbar is shown first and is dismissed by the opened-listener once the
        // survey appears.
        Utils.showProgressSnackbar(ResourcesUtil.getString(R.string.login_loading), activity);
        // The request id is "<transactionID>::<lower-cased brand>", for example "t1::abc". If no
        // survey is available, a snackbar message is shown.
        PollFish.ParamsBuilder builder = new PollFish.ParamsBuilder(Config.getInstallId())
                .requestUUID(transactionID + "::" + Config.getBrand().toLowerCase())
                .rewardMode(true)
                .offerWallMode(true)
                .releaseMode(true)
                .pollfishSurveyNotAvailableListener(() -> showPollfishUnavailableToast(activity))
                .pollfishOpenedListener(Utils::dismissProgressSnackbar);
        PollFish.initWith(activity, builder.build());
        PollFish.show();
    }

    /**
     * Shows the video only when MoPub has one loaded for Config.apiKey and the cached notice still
     * enables it; otherwise it returns without notifying anyone. A cached notice must carry a
     * non-null mopub_video.
     */
    public static void showMopubVideo(Activity activity) {
        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
        boolean moPubEnabled = hasMopubVideo() && noticeResponse != null && noticeResponse.mopub_video.enable;
        if (moPubEnabled) {
            MoPubRewardedVideos.showRewardedVideo(Config.apiKey);
        }
    }

    /**
     * Records the ad in InstalledBackend and fires the raw URL at HeadRequestService. It then
     * rewrites the URL with device identifiers, opens it in the app or in a browser, and finally
     * clears the stored ads. The notice flag webview_app_click chooses in-app handling, and
     * useWebview then picks WebviewActivity over a fresh ProfileActivity task.
     */
    public static void openAdClick(Activity activity, torvito.backend.model.Ad ad, String url, boolean useWebview) {
        if (activity == null) {
            return;
        }

        InstalledBackend.queueApp(activity, ad, 1);

        Intent headIntent = new Intent(App.getInstance(), HeadRequestService.class);
        headIntent.putExtra("tracking_url", url);
        activity.startService(headIntent);

        // Strips any existing 32-character icid parameter so the one appended below is the only
        // one. For example, "x?icid=<32 chars>&a=1" becomes "x?a=1", and "x?a=1&icid=<32 chars>"
        // also becomes "x?a=1".
        url = url.replaceAll("\\?icid=.{32}&", "?").replaceAll("[?&]icid=.{32}", "");


        String adId = Utils.getAdvertisingId();

        // The parameters are joined with "&", on the assumption that the URL already has a query
        // string.
        String trackingURL = url + "&icid=" + Utils.androidId() + "&app_type=" + Utils.getSecurityStatus() + "&dst=1&adid=" + adId;
        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
        boolean openOfferWebview = noticeResponse != null && noticeResponse.webview_app_click;
        if (openOfferWebview) {
            if (useWebview) {
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("webview.type.page", "offer.page");
                intent.putExtra("tracking_url", trackingURL);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, ProfileActivity.class);
                intent.putExtra("tracking_url", trackingURL);
                // These flags clear the current task and start ProfileActivity as the root of a
                // new task, carrying the tracking URL.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(trackingURL));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Utils.showColoredSnackbar("Fail to proceed due to can't detect any browser. Please ensure that you have intalled browser like Chrome, Firefox and etc.", activity, R.color.red);
            }
        }
        // Runs on every path past the null-activity check, including the one where no browser was
        // found.
        AdBackend.deleteAllAds();
    }
}
