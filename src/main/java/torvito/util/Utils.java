/*
 * Static helpers used across the app. They cover device and network facts (identifiers, root, VPN
 * and proxy status, country, language, versions), string encryption chosen by the cached notice's
 * java_encrypt value, building and parsing query strings, opening other apps and pages through
 * intents, and showing snackbars, dialogs and toasts. Many methods read the static context that
 * initAdvertisingId stores, so that call must run before them; a few use App.getInstance()
 * instead. Static state links the methods: scanInstalledApps fills the list that launchApp
 * searches, getCountryCode2 records the locationSource that connectionInfo reports, and the
 * snackbar and dialog fields let later calls check or dismiss what earlier ones showed.
 */
package torvito.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import torvito.activity.EmbedDoubleVideoActivity;
import torvito.activity.EmbedVideoActivity;
import torvito.activity.ProfileActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.GigsBackend;
import torvito.backend.Link;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.Application;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Logger;
import torvito.core.MCrypt;
import torvito.core.OpenSSL;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.material.snackbar.Snackbar;
import com.synevik.library.core.SyneVik;
import com.moo.cash.athena.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import moo.locker.Locker;
import moo.locker.util.EmulatorUtil;
import moo.locker.util.ResourcesUtil;
import moo.locker.util.RootUtil;

public class Utils {

    /**
     * advertisingId stays null until the background task in initAdvertisingId succeeds;
     * locationSource stays "-" until getCountryCode2 finds a country from the SIM, the network or
     * a location.
     */
    private static String advertisingId, locationSource = "-";

    /**
     * Set only by initAdvertisingId; every method that reads it needs that call to have run first.
     */
    private static Context context;
    /**
     * Kept so a later call can check whether the unread banner is showing, and so openSupportChat
     * can dismiss it.
     */
    private static Snackbar unreadSnackbar;
    /**
     * Holds only the most recent progress snackbar, which is the one dismissProgressSnackbar
     * closes.
     */
    private static Snackbar progressSnackbar;
    /**
     * Rebuilt by each scanInstalledApps run and read by launchApp's label fallback; null until the
     * first scan.
     */
    private static ArrayList<Application> installedApps;
    /**
     * The last shutdown dialog, kept so a second call while it is showing does nothing.
     */
    private static AlertDialog dialog;
    /**
     * True until the first hasUsageStatsPermission call does its lookup; after that the cached
     * usageStatsGranted is returned.
     */
    private static boolean usageStatsChecked = true;
    private static boolean usageStatsGranted;

    /**
     * Only isPackageInstalled synchronizes on this object.
     */
    private static final Object lock = new Object();

    /**
     * Encrypts the current Unix time in whole seconds with the v2 scheme when the cached notice
     * says "v2", and otherwise with MCrypt plus encodeBytes. Any exception is printed and null is
     * returned.
     */
    public static String encryptedTimestamp() {
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        String timestamp = null;
        if (notice != null && notice.java_encrypt != null && notice.java_encrypt.equals("v2")) {
            OpenSSL openSSL = new OpenSSL();
            try {
                timestamp = openSSL.encrypt(String.valueOf(currentTimeSeconds()));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            MCrypt mCrypt = new MCrypt();
            try {
                timestamp = MCrypt.encodeBytes(mCrypt.encrypt(String.valueOf(currentTimeSeconds())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timestamp;
    }

    private static String userTrackingSuffix() {
        String userId = "0";
        if (ProfileBackend.getUid() != null) {
            userId = ProfileBackend.getUid();
        }
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        String userIp = notice != null ? notice.user_ip : null;
        Logger.debug("notice.user_ip:" + userIp);
        return "|" + userId + "|" + (userIp != null ? userIp : "0.0.0.0");
    }

    /**
     * From Android 10 (Q) onward only ANDROID_ID is used. Below that, the IMEI (API 26+) or
     * getDeviceId is read, and ANDROID_ID is the fallback when the phone-state permission is
     * missing. Config.androidIdOverride is not consulted here, unlike androidId().
     */
    public static String deviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } else {
            try {
                deviceId = android.os.Build.VERSION.SDK_INT >= 26 ? telephonyManager.getImei() : telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
                deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }
        }

        return deviceId;
    }

    public static String connectionInfo() {
        StringBuilder connectionInfo = new StringBuilder();
        // The VPN check runs after the root check, so a rooted device on a VPN reports "Vpn". A
        // proxy alone is not counted here, unlike getSecurityStatus.
        String root_or_vpn = "Normal";
        if (RootUtil.isDeviceRooted()) {
            root_or_vpn = "Rooted";
        }
        if (isVpnConnected()) {
            root_or_vpn = "Vpn";
        }
        // Produces four comma-separated fields, for example "Rooted,Sim-US,10,<fingerprint>". The
        // second field depends on whether getCountryCode2 ran earlier.
        connectionInfo
            .append(root_or_vpn + ",")
            .append(locationSource + ",")
            .append(Build.VERSION.RELEASE + ",")
            .append(EmulatorUtil.getFingerprint());

        return connectionInfo.toString();
    }

    public static String proxyAddress() {
        String proxyAddress = null;
        try {
            String proxyHost = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("http.proxyPort");
            if (!proxyHost.equalsIgnoreCase("null") && !proxyHost.isEmpty()) {
                proxyAddress = proxyHost;
            }
            if (!proxyPort.equalsIgnoreCase("null") && !proxyPort.equalsIgnoreCase("0")) {
                proxyAddress = proxyAddress + ":" + proxyPort;
            }
        } catch (Exception e) {
            // unset proxy properties end the lookup with what was found so far
        }
        return proxyAddress;
    }

    // converts a query string into a map with key-value pairs
    public static Map<String, String> parseQuery(String q) {
        // No URL-decoding is done. Pairs without a value are dropped, and only the text between
        // the first and second '=' is kept. For example, "a=1&b&c=2=3" gives {a=1, c=2}. For a
        // repeated key, the last pair wins.
        String[] pairs = q.split("&");
        Map<String, String> paramInput = new HashMap<>();
        for (String pair : pairs) {
            String[] arg = pair.split("=");
            if (arg.length > 1) {
                paramInput.put(arg[0], arg[1]);
            }
        }
        return paramInput;
    }

    public static String timeZoneName() {
        // getDisplayName() with no arguments gives the long standard-time name in the default
        // locale, not a short ID.
        return Calendar.getInstance().getTimeZone().getDisplayName();
    }

    public static String androidId() {
        // The configured override wins over the real setting. A failing lookup gives null rather
        // than an exception.
        if (Config.androidIdOverride != null) {
            return Config.androidIdOverride;
        }
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = null;
        }
        return androidId;
    }

    /**
     * Returns true below Android 6 (M), when context or the array is null, and for an empty array.
     * Otherwise it returns false at the first permission not granted.
     */
    public static boolean hasPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Keys and values are joined as-is, without encoding, in the HashMap's iteration order. For
     * example, {a=1, b=x} gives "a=1&b=x" or "b=x&a=1".
     */
    public static String buildQuery(HashMap<?, ?> map) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (s.length() > 0) {
                s.append("&");
            }
            s.append(String.format("%s=%s", e.getKey().toString(), e.getValue().toString()));
        }
        return s.toString();
    }

    /**
     * Stores the context for the whole class before starting the lookup. The ID query blocks, so
     * it runs on the thread pool, and a failed lookup leaves advertisingId unchanged.
     */
    public static void initAdvertisingId(Context ctx) {
        context = ctx;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = adInfo.getId();
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException | NullPointerException ignored) {
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static boolean isAppAvailable(String packageName, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageGids throws NameNotFoundException for a package that is not installed,
            // which sends control to the label scan.
            pm.getPackageGids(packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // The fallback matches by visible app label, and it also refreshes installedApps for
            // launchApp.
            return scanInstalledApps(appName);
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        synchronized (lock) {
            PackageManager pm = context.getPackageManager();
            boolean isInstalled;
            try {
                // Only whether the lookup throws matters here; the returned info and the flag
                // passed are not used.
                pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstalled = false;
            }
            return isInstalled;
        }
    }

    /**
     * The answer comes from the permissions listed in this package's own manifest. It is computed
     * once and cached for the life of the process.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        if (usageStatsChecked) {
            usageStatsChecked = false;
            PackageManager packageManager = context.getPackageManager();
            String[] requestedPermissions;
            try {
                requestedPermissions = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                for (String permission : requestedPermissions) {
                    if (permission.contains("PACKAGE_USAGE_STATS")) {
                        usageStatsGranted = true;
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                usageStatsGranted = false;
                e.printStackTrace();
            }
        }
        return usageStatsGranted;
    }

    /**
     * Only non-system apps are listed. An app matches when appName contains its label, so "Super
     * Game HD" matches the label "Super Game". The loop keeps going after a match so the list is
     * complete for launchApp.
     */
    private static boolean scanInstalledApps(String appName) {
        installedApps = new ArrayList<>();
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        boolean found = false;
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                Application app = new Application();
                app.labelName = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
                if (appName.contains(app.labelName)) {
                    found = true;
                }
                app.packageName = p.packageName;
                installedApps.add(app);
            }
        }
        return found;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, as in airplane mode, counts as not connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isInstalledFromPlayStore(String packageName) {
        boolean fromPlayStore = false;
        try {
            // A null installer name, as after a sideload, throws when compared; the Throwable
            // catch turns that into false.
            fromPlayStore = App.getInstance().getPackageManager().getInstallerPackageName(packageName)
                    .equalsIgnoreCase("com.android.vending");
        } catch (Throwable ignored) {
        }
        return fromPlayStore;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context, such as the application context, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openVideo(Activity activity, NoticeResponse notice, boolean isFeatured, int category, String otherUrl) {
        Intent intent;
        // Three routes. When the notice enables WebView control, a WebviewActivity loads a task
        // URL whose query comes from GigsBackend.buildParams. Otherwise, the double-video screen
        // is used when its conditions hold. Failing both, the single-video screen is used, with an
        // optional extra URL.
        if (notice != null && notice.video.video_webview_control) {
            intent = new Intent(activity, WebviewActivity.class);
            intent.putExtra("webview.type.page", "custom_embed_video_page");
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_featured", isFeatured);
            bundle.putInt("video_category", category);
            bundle.putBoolean("video_webview_control", true);
            GigsBackend gigsBackend = new GigsBackend(activity);
            String url = Link.taskUrl + Utils.buildQuery(gigsBackend.buildParams("GigsBackend.getYoutube", bundle));
            if (shouldShowDoubleVideo(activity, notice.video.double_video)) {
                // "&vc=2" marks the double-video layout for the page. It is appended only under
                // the same three conditions that pick EmbedDoubleVideoActivity on the other route.
                url = url + "&vc=2";
            }
            intent.putExtra("tracking_url", url);
        } else if (notice != null && shouldShowDoubleVideo(activity, notice.video.double_video)) {
            intent = new Intent(activity, EmbedDoubleVideoActivity.class);
        } else {
            intent = new Intent(activity, EmbedVideoActivity.class);
            if (otherUrl != null) {
                intent.putExtra("other_url", otherUrl);
            }
        }
        // These extras go on whichever intent was chosen above, so each of the three screens
        // receives the featured flag and the category.
        intent.putExtra("is_featured", isFeatured);
        intent.putExtra("video_category", category);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // The zero transition is applied both around starting the new screen and after finish, so
        // neither the opening nor the closing animation plays.
        activity.overridePendingTransition(0, 0);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    public static void openLink(String url) {
        // Does nothing when initAdvertisingId has not stored a context yet.
        if (context != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public static void openFacebook(Context context, String url) {
        Uri uri = Uri.parse(url);
        Logger.debug("openFacebook:" + url);
        // The page URL is placed unencoded after href= in the app's deep link, which is tried only
        // when that app is installed and enabled.
        String facewebUrl = "fb://facewebmodal/f?href=" + url;
        if (Utils.isAppEnabled("com.facebook.katana")) {
            uri = Uri.parse(facewebUrl);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Used when no installed app handles the deep link; the plain URL then opens in
            // whatever handles web links.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static boolean hasLocationPermission() {
        // Only fine location is checked; coarse location alone counts as not granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openPrivacyPolicy() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/privacy-policy-2/"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static boolean isAppEnabled(String packageName) {
        PackageManager pm = App.getInstance().getPackageManager();
        boolean app_enabled = false;
        try {
            // A missing package throws NameNotFoundException, which leaves the result false.
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            app_enabled = ai != null && ai.enabled;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return app_enabled;
    }

    public static void sendSupportEmail(Activity activity) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Cannot continue to use the app");
        // The body carries the uid, package name and device model, so support can identify the
        // user without asking.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Info for us to assist you:\n "
                + ProfileBackend.getUid() + "\n"
                + Utils.getPackageName() + "\n"
                + Utils.getDeviceModel());
        emailIntent.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    public static void clearCookies(Context context) {
        // From API 22 the async removeAllCookies (with no callback) and flush are used; older
        // versions need CookieSyncManager around the synchronous removals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_DOCUMENT with MULTIPLE_TASK opens the store in its own task, and NO_HISTORY keeps it
        // off the back stack.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Taken when no app handles the market: scheme; the store's web page is opened
            // instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Without a loaded profile, or with the synevik flag off, this opens the page from
     * openFacebookPage instead of the chat.
     */
    public static void openSupportChat(Context context) {
        ProfileResponse profile = ProfileBackend.loadProfile();
        if (profile == null || !profile.profile.synevik) {
            Utils.openFacebookPage(context);
        } else {
            SyneVik.showChatScreen();
            // The chat now shows the unread messages, so the banner that pointed to them is
            // closed.
            if (unreadSnackbar != null && unreadSnackbar.isShown()) {
                unreadSnackbar.dismiss();
            }
        }
    }

    /**
     * The action handler for the unread snackbar; the view argument is not read.
     */
    private static void onSupportClick(Activity activity, View view) {
        Utils.openSupportChat(activity);
    }

    /**
     * Skipped when the activity is finishing, and when a previous shutdown dialog is still
     * showing. The dialog can't be cancelled, so the user must choose one of the two buttons, and
     * each button finishes the activity after its action.
     */
    public static void showShutdownDialog(final Activity activity, boolean isService) {
        if (!activity.isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialog))
                .setCancelable(false)
                .setTitle(R.string.sorry)
                .setMessage(R.string.dialog_shutdown_message)
                .setPositiveButton(R.string.facebook, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openFacebookPage(activity);
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.sendSupportEmail(activity);
                        activity.finish();
                    }
                })
                .create();

            // For a service caller the window type is set to TYPE_SYSTEM_ALERT, so the dialog is
            // drawn as a system overlay rather than inside an activity window.
            if (isService) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                }
            }

            dialog.show();
        }
    }

    /**
     * Text is forced to white with a span over the whole message and may wrap to 3 lines. A color
     * of 0 or less keeps the default background; a positive value is resolved through
     * ResourcesUtil.getColor. The static context supplies the white color.
     */
    private static Snackbar createSnackbar(Activity activity, String message, int color) {
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, android.R.color.white));
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(message);
        ssbuilder.setSpan(fcs, 0, ssbuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), ssbuilder, Snackbar.LENGTH_LONG);
        View mainView = snackbar.getView();
        if (color > 0) {
            mainView.setBackgroundColor(ResourcesUtil.getColor(color));
        }
        TextView textView = mainView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
        return snackbar;
    }

    public static void openFacebookPage(Context context) {
        Intent facebookIntent = null;
        // The same ID from Config.getAdsAppId is used in the Messenger, app and web forms of the
        // link.
        String facebookUrl = Config.getAdsAppId();
        // Priority: the Messenger deep link if that app is installed, then the app's page deep
        // link, then the web page.
        if (Utils.isPackageInstalled("com.facebook.orca")) {
            try {
                String uri = "fb-messenger://user/" + facebookUrl;
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            } catch (ActivityNotFoundException ignored) {
                String uri = "http://www.facebook.com/" + facebookUrl;
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else if (Utils.isPackageInstalled("com.facebook.katana")) {
            try {
                String uri = "fb://page/" + facebookUrl;
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (ActivityNotFoundException ignored) {
                String uri = "http://www.facebook.com/" + facebookUrl;
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            String uri = "http://www.facebook.com/" + facebookUrl;
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no app handles the chosen deep link when it is started, the web page is opened
        // instead.
        try {
            facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(facebookIntent);
        } catch (ActivityNotFoundException e) {
            String uri = "http://www.facebook.com/" + facebookUrl;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static String logWithCaller(String message) {
        String className = Thread.currentThread().getStackTrace()[2].getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        return className + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + "():" + Thread.currentThread().getStackTrace()[2].getLineNumber() + "\n" + message;
    }

    public static void destroyWebView(WebView webView) {
        // A null view is ignored. destroy() comes last because the WebView can't be used after it.
        if (webView != null) {
            webView.setTag(null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Same scheme choice as encryptedTimestamp, applied to any string; a failure returns null.
     */
    public static String encrypt(String sSrc) {
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        String encrypted = null;
        if (notice != null && notice.java_encrypt != null && notice.java_encrypt.equals("v2")) {
            OpenSSL openSSL = new OpenSSL();
            try {
                encrypted = openSSL.encrypt(sSrc);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            MCrypt mCrypt = new MCrypt();
            try {
                encrypted = MCrypt.encodeBytes(mCrypt.encrypt(sSrc));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encrypted;
    }

    public static String decrypt(String sSrc) {
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        // When the notice says "v2" but that decryption throws, control falls through to MCrypt
        // rather than giving up.
        if (notice != null && notice.java_encrypt != null && notice.java_encrypt.equals("v2")) {
            OpenSSL openSSL = new OpenSSL();
            try {
                return openSSL.decrypt(sSrc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MCrypt mCrypt = new MCrypt();
        try {
            return new String(mCrypt.decrypt(sSrc));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Unlike encrypt, a failure here returns an empty string, not null.
        return "";
    }

    public static boolean launchApp(String packageName, String appName) {
        // First tries the package's own launch intent. If there is none, it tries the first app
        // from the last scan whose label is contained in appName.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            try {
                context.startActivity(launchIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // installedApps is null until scanInstalledApps has run, and then this fallback is
        // skipped.
        if (installedApps != null && appName != null) {
            for (Application app : installedApps) {
                if (appName.contains(app.labelName)) {
                    // The recursive call passes a null appName, so it tries only that package's
                    // launch intent and can't recurse again.
                    return launchApp(app.packageName, null);
                }
            }
        }
        return false;
    }

    public static void shareInvite(Context context, ProfileResponse profileResponse) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("text/plain");
        // The subject comes from the static context's resources, not from the context argument.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Utils.context.getResources().getString(R.string.share_subject));
        double lastCashOut = 0;
        // A missing or empty amount counts as 0. A non-numeric one makes parseDouble throw
        // NumberFormatException to the caller.
        if (profileResponse.profile.last_cashout != null && !profileResponse.profile.last_cashout.isEmpty()) {
            lastCashOut = Double.parseDouble(profileResponse.profile.last_cashout);
        }
        // The raw string is used, not the parsed number, so currency "USD" and "5.00" give
        // "USD5.00".
        String lastCashOutFormatted = String.format("%s%s", profileResponse.profile.u_currency, profileResponse.profile.last_cashout);
        // At 3 or more the credit message is formatted with five arguments (amount, label, code,
        // URL, label); below 3 the plain message takes three (label, code, URL).
        if (lastCashOut >= 3) {
            String bonusMessage = ResourcesUtil.getString(R.string.share_message_credit);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(bonusMessage,
                lastCashOutFormatted, getAppLabel(), profileResponse.profile.invite_code, profileResponse.profile.invite_url, getAppLabel()));
        } else {
            String shareMessage = ResourcesUtil.getString(R.string.share_message);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(shareMessage,
                getAppLabel(), profileResponse.profile.invite_code, profileResponse.profile.invite_url));
        }
        Intent intent = Intent.createChooser(sharingIntent, ResourcesUtil.getString(R.string.profile_share));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareText(Context context, String text) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        Intent intent = Intent.createChooser(sharingIntent, ResourcesUtil.getString(R.string.profile_share));
        context.startActivity(intent);
    }

    public static void dismissProgressSnackbar() {
        if (progressSnackbar != null) {
            progressSnackbar.dismiss();
        }
    }

    public static void showProgressSnackbar(String message, Activity activity) {
        if (message != null && activity != null) {
            // LENGTH_INDEFINITE keeps it on screen until dismissProgressSnackbar is called. A
            // second call replaces the stored reference with the new snackbar.
            progressSnackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                message, Snackbar.LENGTH_INDEFINITE);
            View snackbarLayout = progressSnackbar.getView();
            // The parent of the message text is the row that holds the text and the action. Adding
            // the spinner there at index 0 places it before the text.
            ViewGroup vg = (ViewGroup) snackbarLayout.findViewById(R.id.snackbar_text).getParent();
            ProgressBar pb = new ProgressBar(activity);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 8dp margins around the spinner and 4dp padding on the row are converted to pixels
            // with the system density.
            int margin = dpToPx(8);
            params.setMargins(margin, margin, margin, margin);
            pb.setLayoutParams(params);
            vg.addView(pb, 0);
            int padding = dpToPx(4);
            vg.setPadding(padding, padding, padding, padding);
            progressSnackbar.show();
        }
    }

    /**
     * URLEncoder does form encoding, so spaces become "+"; the replacements turn them into %20 and
     * restore ! ' ( ) ~ as literal characters. "a b(c)" gives "a%20b(c)". A literal "+" is already
     * %2B, so it is not touched. On an encoding error the source comes back unchanged.
     */
    private static String urlEncode(String source) {
        String value = source;
        try {
            value = URLEncoder.encode(value, "UTF-8")
                .replaceAll("\\+", "%20")
                .replaceAll("\\%21", "!")
                .replaceAll("\\%27", "'")
                .replaceAll("\\%28", "(")
                .replaceAll("\\%29", ")")
                .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
        }
        return value;
    }

    public static void showUnreadSnackbar(Activity activity, int unreadCount) {
        // While an unread banner is showing, new counts are ignored rather than updating it.
        if (unreadSnackbar == null || !unreadSnackbar.isShown()) {
            // Only counts above 1 use the plural word, so 0 and 1 both take the singular.
            int stringId = unreadCount > 1 ? R.string.message_plural : R.string.message_singular;
            String messageText = String.format(ResourcesUtil.getString(R.string.unread_message), unreadCount, ResourcesUtil.getString(stringId));
            unreadSnackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                messageText, Snackbar.LENGTH_INDEFINITE);
            unreadSnackbar.setAction(R.string.profile_launch, view -> onSupportClick(activity, view));
            unreadSnackbar.show();
        }
    }

    public static String base64Encode(String text) {
        try {
            byte[] data = text.getBytes("UTF-8");
            // NO_WRAP leaves out line breaks, so "hi" gives "aGk=" on one line. On the encoding
            // error the input is returned as-is.
            text = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException ignored) {
        }
        return text;
    }

    public static void showSnackbar(String message, Activity activity) {
        if (message != null && activity != null) {
            createSnackbar(activity, message, 0).show();
        }
    }

    public static void showColoredSnackbar(String message, Activity activity, int color) {
        if (message != null && activity != null) {
            createSnackbar(activity, message, color).show();
        }
    }

    /**
     * Anchored on the given view instead of the activity content. The text gets the same white
     * span and 3-line limit as createSnackbar, with no background color option.
     */
    public static void showSnackbarOnView(String message, View mainView) {
        if (message != null && mainView != null && mainView.getContext() != null) {
            ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, android.R.color.white));
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(message);
            ssbuilder.setSpan(fcs, 0, ssbuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Snackbar sb = Snackbar.make(mainView, ssbuilder, Snackbar.LENGTH_LONG);
            View snackbarView = sb.getView();
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setMaxLines(3);
            sb.show();
        }
    }

    /**
     * A malformed URL becomes null, so the result is an empty map rather than an exception.
     */
    public static Map<String, String> parseUrlParams(String uri) {
        URL url;
        try {
            url = new URL(uri);
        } catch (MalformedURLException e) {
            url = null;
        }
        return splitQuery(url);
    }

    /**
     * LinkedHashMap keeps the pairs in URL order, and a repeated key keeps its last value.
     * "?a=1&b&c=%20" gives {a=1, b=null, c=" "}.
     */
    private static Map<String, String> splitQuery(URL url) {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        if (url != null) {
            String query = url.getQuery();
            if (query != null) {
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    int idx = pair.indexOf("=");
                    String key = null;
                    // Only text before an '=' at index 1 or later is decoded as a key. A pair with
                    // no '=' or a leading '=' is stored whole and undecoded as the key, and a
                    // failed decode leaves the key null.
                    if (idx > 0) {
                        try {
                            key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
                        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                        }
                    } else {
                        key = pair;
                    }
                    String value = null;
                    try {
                        // A value exists only when something follows the '='. Both "a=" and a
                        // failed decode store null.
                        if (idx > 0 && pair.length() > idx + 1) {
                            String param = pair.substring(idx + 1);
                            value = URLDecoder.decode(param, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                    }
                    query_pairs.put(key, value);
                }
            }
        }
        return query_pairs;
    }

    public static boolean isVpnConnected() {
        try {
            List<NetworkInterface> networkList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkList) {
                // Only an interface named tun0 that is up and has an address counts; any other
                // interface name is not treated as a VPN.
                if (networkInterface.isUp() && networkInterface.getInterfaceAddresses().size() != 0) {
                    if ("tun0".equalsIgnoreCase(networkInterface.getName())) {
                        return true;
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return false;
    }

    public static String getSecurityStatus() {
        String securityStatus = "none";
        if (RootUtil.isDeviceRooted()) {
            securityStatus = "rooted";
        }
        // Checked after root, so "vpn" wins on a rooted device. A set proxy also counts as "vpn"
        // here.
        if (isVpnConnected() || proxyAddress() != null) {
            securityStatus = "vpn";
        }
        return securityStatus;
    }

    public static String getAppVersionName() {
        PackageManager manager = context.getPackageManager();
        // "0.0.0" is kept only when the lookup throws.
        String version = "0.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Unlike buildQuery, both keys and values go through urlEncode, so {q="a b"} gives "q=a%20b".
     * Any Map type is accepted.
     */
    public static String buildEncodedQuery(Map<?, ?> map) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (s.length() > 0) {
                s.append("&");
            }
            s.append(String.format("%s=%s", urlEncode(e.getKey().toString()),
                    urlEncode(e.getValue().toString())));
        }

        return s.toString();
    }

    public static String getVersionWithCode() {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName + "(" + info.versionCode + ")" + userTrackingSuffix();
        } catch (Exception e) {
        }
        return "0.0.0" + userTrackingSuffix();
    }

    public static String getNetworkOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperatorName();
        // When the operator name reads "unknown", the SIM's numeric MCC+MNC code is returned
        // instead.
        if (networkOperator.equalsIgnoreCase("unknown")) {
            networkOperator = telephonyManager.getSimOperator();
        }
        return networkOperator;
    }

    /**
     * Sources are tried in order: the SIM's country, then the network's country unless the phone
     * is CDMA, then reverse geocoding of the last known location. Each success records its source
     * in locationSource ("Sim-XX", "GPS-XX"), which connectionInfo later reports. The network
     * country is also labelled "Sim-".
     */
    public static String getCountryCode2() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String countryIso = telephonyManager.getSimCountryIso();
            // Only two-letter codes are accepted, and they are upper-cased; "us" gives "US".
            if (countryIso != null && countryIso.length() == 2) {
                locationSource = "Sim-" + countryIso.toUpperCase();
                return countryIso.toUpperCase();
            } else {
                int phoneType = telephonyManager.getPhoneType();
                if (phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                    countryIso = telephonyManager.getNetworkCountryIso();
                    if (countryIso != null && countryIso.length() == 2) {
                        locationSource = "Sim-" + countryIso.toUpperCase();
                        return countryIso.toUpperCase();
                    }
                }
            }
        }
        if (!hasLocationPermission()) {
            // GPS is not allowed, ignore.
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // GPS is preferred, then the passive provider, then the network provider. Only cached
        // last-known fixes are used, and a disabled provider is skipped.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null) {
            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            if (location == null) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }
        Logger.debug("location:" + location);
        if (location != null) {
            Geocoder gcd = new Geocoder(context);
            try {
                // getFromLocation is a blocking lookup. Only the first address is used, and an I/O
                // failure leaves the result null.
                List<Address> results = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (results != null && results.size() > 0) {
                    String countryCode = results.get(0).getCountryCode();
                    if (countryCode != null) {
                        locationSource = "GPS-" + countryCode;
                        return countryCode;
                    }
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    public static String getLanguageCode() {
        String languageCode = Locale.getDefault().getLanguage();
        // Only the first part before any '-' or '_' is used. For example, "zh" gives "cn", the
        // older "in" gives "id", "ja" gives "jp", and an unlisted language such as "pt" gives
        // "en".
        String[] langNew = languageCode.split("[-_]+");
        switch (langNew[0]) {
            case "en":
            case "ko":
            case "fr":
            case "es":
            case "id":
            case "jp":
            case "ru":
            case "vi":
            case "ms":
            case "th":
            case "cn":
                return langNew[0];
            case "in":
                return "id";
            case "zh":
                return "cn";
            case "ja":
                return "jp";
            default:
                return "en";
        }
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. Manufacturer "Maker" with model "Maker X1" gives "Maker
        // X1"; with model "X1" it gives "Maker X1" too, by joining the two.
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    private static boolean shouldShowDoubleVideo(Activity activity, boolean doubleVideoInAppSettings) {
        // All three must hold: the setting from the notice, a Google WebView provider, and an
        // allowed network per NetworkUtil.
        return doubleVideoInAppSettings && Utils.isGoogleWebView() && NetworkUtil.isOnAllowedNetwork(activity);
    }

    @SuppressLint({"NewApi", "PrivateApi"})
    public static boolean isGoogleWebView() {
        PackageInfo pInfo = null;
        // API 26+ exposes the provider package directly. Older versions call the hidden static
        // WebViewFactory.getLoadedPackageInfo by reflection, and any failure there leads to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pInfo = WebView.getCurrentWebViewPackage();
        } else {
            try {
                @SuppressLint({"PrivateApi"}) Class webViewFactory = Class.forName("android.webkit.WebViewFactory");
                @SuppressLint({"PrivateApi"}) Method method = webViewFactory.getMethod("getLoadedPackageInfo");
                pInfo = (PackageInfo) method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pInfo == null) {
            return false;
        }
        Logger.debug("pInfo.packageName:" + pInfo.packageName);
        // Only these two provider package names count, compared case-insensitively.
        if (pInfo.packageName.equalsIgnoreCase("com.google.android.webview")
                || pInfo.packageName.equalsIgnoreCase("com.android.chrome")) {
            return true;
        }
        return false;
    }

    public static boolean isLockscreenAvailable(Context context) {
        if (Locker.isLockscreenPermissionAvailable(context)) {
            // Read as !Amazon || (!"Kindle Fire" && !"KF…"). It is false only for an Amazon device
            // whose model is "Kindle Fire" or starts with "KF", and for any device without the
            // lockscreen permission.
            if (!Build.MANUFACTURER.equals("Amazon")
                || !Build.MODEL.equals("Kindle Fire")
                && !Build.MODEL.startsWith("KF")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static Calendar calendarFromSeconds(int seconds) {
        Calendar c = Calendar.getInstance();
        // The long literal forces 64-bit multiplication; 1,700,000,000 × 1000 would overflow an
        // int.
        c.setTimeInMillis(seconds * 1000L);
        return c;
    }

    public static int millisToSeconds(long millis) {
        // The result is truncated toward zero, so 1,500 ms gives 1 and -1,500 ms gives -1.
        return (int) (millis / 1000.0);
    }

    public static int currentTimeSeconds() {
        return calendarToSeconds(Calendar.getInstance());
    }

    public static int calendarToSeconds(Calendar calendar) {
        return millisToSeconds(calendar.getTimeInMillis());
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates, so 8dp at density 2.75 gives 22px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String getAdvertisingId() {
        // Null until the background lookup from initAdvertisingId finishes, or if it failed.
        return advertisingId;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    public static String getAppLabel() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }


    public static void showToast(String message, Context context) {
        if (message != null && context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The notice's double-video switch, on a Google WebView. The caller checks the network.
     */
    public static boolean isDoubleVideoEnabled() {
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        // Unlike shouldShowDoubleVideo, this also guards against a missing video section in the
        // notice.
        return notice != null && notice.video != null && notice.video.double_video && isGoogleWebView();
    }

    /**
     * Offers from the ad server are shown while the cached notice keeps that source on.
     */
    public static boolean canShowAds(Context context) {
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        return notice != null && notice.torvito != null && notice.torvito.enable;
    }

    public static boolean matchesAppId(String appId) {
        // An exact, case-sensitive match against this app's package; null gives false.
        return appId != null && appId.equals(getPackageName());
    }

    /**
     * Keeps the digits only, so "1,250" gives "1250"; no digits give "0".
     */
    public static String toNumericString(String text) {
        // Null is treated as empty. A decimal point is dropped too, so "12.50" gives "1250".
        String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? "0" : digits;
    }

    /**
     * Asks the launcher to pin a shortcut that opens the profile on its contact page.
     */
    public static void addHelpShortcut(Context context) {
        // Launchers that can't pin shortcuts are skipped silently.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        Intent intent = new Intent(context, ProfileActivity.class);
        // Shortcut intents must carry an action, so ACTION_VIEW is set even though the target is
        // an explicit class.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("page", "contact");
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "help")
                .setShortLabel(ResourcesUtil.getString(R.string.contact_us))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_moo))
                .setIntent(intent)
                .build();
        // The fixed ID "help" makes repeated calls refer to the same shortcut. The null callback
        // means no result is reported back.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
