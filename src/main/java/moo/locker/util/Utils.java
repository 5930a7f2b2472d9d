/*
 * Gathers static helpers for the lockscreen app: time conversion, hash encryption, device, network
 * and location probes, package checks, intents and a foreground-service notification. Most helpers
 * reach system services through App.getInstance(), so they need no Context. The encrypt and
 * decrypt helpers choose OpenSSL or MCrypt from the backend's cached notice response. Two static
 * fields hold shared state. sAdvertisingId is filled in the background by the constructor.
 * sLocation is set as a side effect of getCurrentCountry and later read by getPhoneInformation, so
 * country lookup must run first or that report carries the text "null".
 */
package moo.locker.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import moo.locker.Locker;
import moo.locker.backend.NoticeBackend;
import moo.locker.backend.model.NoticeResponse;
import moo.locker.core.App;
import moo.locker.core.Config;
import moo.locker.core.Logger;
import moo.locker.core.MCrypt;
import moo.locker.core.OpenSSL;
import moo.locker.service.LockscreenService;

public class Utils {
    private Context mContext;
    private static String sLocation;

    /**
     * Written by the background task started in the constructor, and stays null until that task
     * succeeds. A failed lookup leaves it null, so getAdvertisingId can return null.
     */
    private static String sAdvertisingId;

    /**
     * Each construction starts a new advertising-id fetch. The fetch uses the application
     * instance, not the given context, because the lookup blocks and must run off the main thread.
     */
    public Utils(Context context) {
        mContext = context;

        // Fetch the advertising id in the background
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... strings) {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.getInstance());
                    sAdvertisingId = adInfo.getId();
                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NullPointerException e) {
                }
                return null;
            }
        };
        // The shared thread pool is used so this blocking call does not queue behind other tasks
        // on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * From Android O the overlay window type must be TYPE_APPLICATION_OVERLAY; older releases use
     * TYPE_PHONE for a window drawn over other apps.
     */
    public static int getLockscreenWindowFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else {
            return WindowManager.LayoutParams.TYPE_PHONE;
        }
    }

    private static int millisToSecond(long milis) {
        // The division truncates toward zero, so 1999 ms gives 1 second.
        return (int) (milis / 1000.0);
    }

    private static int calendarToTimestamp(Calendar calendar) {
        long millis = calendar.getTimeInMillis();
        int timestamp = millisToSecond(millis);
        return timestamp;
    }

    public static Calendar timestampToCalendar(int timestamp) {
        // The long literal makes the product 64-bit. For example, 1,700,000,000 × 1000 overflows
        // an int but fits in a long.
        long millis = timestamp * 1000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static int nowTimestamp() {
        return calendarToTimestamp(Calendar.getInstance());
    }

    public static Long nowTimestampMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Returns the Base64 of the UTF-8 bytes with NO_WRAP, so the result has no line breaks; "ab"
     * becomes "YWI=". If UTF-8 is unsupported, the input comes back unchanged.
     */
    public static String encrypt(String input1) {

        byte[] data;
        try {
            data = input1.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return input1;
        }
        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

        return base64;
    }

    public static String decrypteHash(String hash) {
        NoticeResponse notice = NoticeBackend.getNoticeResponse();
        // A notice whose java_encrypt is "v2" selects OpenSSL. A missing notice or any other value
        // goes straight to MCrypt.
        if (notice!= null && notice.java_encrypt != null && notice.java_encrypt.equals("v2")) {
            OpenSSL openSSL = new OpenSSL();
            try {
                String decrypted = openSSL.decrypt(hash);
                return decrypted;
            } catch (Exception e) {
                // An OpenSSL failure falls through to the MCrypt attempt below, so a v2 notice can
                // still decode older MCrypt data.
                e.printStackTrace();
            }
        }

        MCrypt mcrypt = new MCrypt();
        try {
            return new String(mcrypt.decrypt(hash));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both decryptions failed, so the caller gets an empty string, never null.
        return "";
    }

    /**
     * Encrypts the current Unix time in seconds as a decimal string, so each call yields a
     * different hash.
     */
    public static String getEncryptedAppHash() {
        NoticeResponse notice = NoticeBackend.getNoticeResponse();
        if (notice!= null && notice.java_encrypt != null && notice.java_encrypt.equals("v2")) {
            OpenSSL openSSL = new OpenSSL();
            try {
                String hash = openSSL.encrypt(String.valueOf(nowTimestamp()));
                return hash;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike decrypteHash, the v2 path has no MCrypt fallback: an OpenSSL failure returns
            // null.
            return null;
        }

        MCrypt mcrypt = new MCrypt();
        String encryptedAppHash = null;
        try {
            // MCrypt gives raw bytes, which bytesToHex turns into text; the OpenSSL path already
            // returns a string.
            encryptedAppHash = MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(nowTimestamp())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedAppHash;
    }

    /**
     * Uses the same scheme choice as getEncryptedAppHash, applied to the given id. It returns null
     * if the chosen scheme throws.
     */
    public static String getEncryptedIdHash(String id) {
        NoticeResponse notice = NoticeBackend.getNoticeResponse();
        if (notice!= null && notice.java_encrypt != null && notice.java_encrypt.equals("v2")) {
            OpenSSL openSSL = new OpenSSL();
            try {
                String hash = openSSL.encrypt(id);
                return hash;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        MCrypt mcrypt = new MCrypt();
        String encrypt = null;
        try {
            encrypt = MCrypt.bytesToHex(mcrypt.encrypt(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;
    }

    public static boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, and that counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns true only if the running-service list holds an entry whose class name and package
     * both match. A null context, manager or list gives false.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass,
            String packageName) {
        if (context != null) {
            final ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                List<RunningServiceInfo> services = manager
                        .getRunningServices(Integer.MAX_VALUE);
                if (services != null) {
                    for (RunningServiceInfo service : services) {
                        if (serviceClass.getName().equals(
                                service.service.getClassName())
                                && packageName.equals(service.service
                                .getPackageName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // The cast truncates. At density 2.75, 10 dp becomes 27 px, not 27.5.
        int px = (int) (dp * density);
        return px;
    }

    /**
     * Avoids repeating the maker name. With MANUFACTURER "Acme", MODEL "Acme X1" gives "Acme X1"
     * and MODEL "X1" gives "Acme X1". The prefix test is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static String getAppId(Context context) {
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }

    /**
     * Returns Settings.Secure.ANDROID_ID. Any exception during the lookup yields null.
     */
    public static String getUDID() {
        String android_id = null;
        try {
            android_id = Settings.Secure.getString(App.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {

        }
        return android_id;
    }

    public static void openAppInstalled(String packageName) {
        PackageManager manager = App.getInstance().getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        // A package with no launcher activity gives a null intent, and then nothing is started.
        if (i != null) {
            App.getInstance().startActivity(i);
        }
    }

    /**
     * Returns "vpn" if a tun0 interface or an HTTP proxy is found, otherwise "rooted" or "none". A
     * VPN or proxy overrides the root result.
     */
    public static String getAppType() {
        String isVpn = RootUtil.isDeviceRooted() ? "rooted" : "none";
        if (isOpenVPN() || getProxyDetails() != null) {
            isVpn = "vpn";
        }
        return isVpn;
    }

    public static String getAppVersion() {
        PackageManager manager = App.getInstance().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(App.getInstance().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // Any failure, including an unknown package, reports the placeholder version.
            return "0.0.0";
        }
    }

    /**
     * Treats the device as on a VPN only when an interface named tun0 is up and has at least one
     * address. Other tunnel names are not matched, and a SocketException gives false.
     */
    private static boolean isOpenVPN() {
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(
                    NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                if (networkInterface.isUp()) {
                    List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                    if (interfaceAddresses.size() == 0) {
                        continue;
                    } else if (networkInterface.getName().equalsIgnoreCase("tun0")) {
                        return true;
                    }
                }

            }
        } catch (SocketException e) {
        }
        return false;
    }

    /**
     * Reads the JVM HTTP proxy properties. With host "h" and port "8080" the result is "h:8080".
     * If the host property is unset, the exception is swallowed and null is returned.
     */
    private static String getProxyDetails() {
        String proxyDetails = null;
        try {
            String hostName = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            if (!hostName.equalsIgnoreCase("null") && !hostName.isEmpty()) {
                proxyDetails = hostName;
            }

            // A port of "0" or the text "null" adds no suffix.
            if (!port.equalsIgnoreCase("null") && !port.equalsIgnoreCase("0")) {
                proxyDetails = proxyDetails + ":" + port;
            }
        } catch (Exception ex) {
            //Do nothing here
        }
        return proxyDetails;
    }

    /**
     * Opens the configured page in the first of two checked apps that is installed, using a
     * different deep-link scheme for each. If no activity resolves the deep link, the web URL is
     * opened instead.
     */
    public static void redirectFacebookPage(Context context) {
        if (isAppInstalled("com.facebook.orca")) {
            try {
                context.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("fb://messaging/" + Config.getFacebookPageId())
                        )
                );
            } catch (ActivityNotFoundException e) {
                context.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://www.facebook.com/" + Config.getFacebookPageId())
                        )
                );
            }
        } else if (isAppInstalled("com.facebook.katana")) {
            try {
                context.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("fb://page/" + Config.getFacebookPageId())
                        )
                );
            } catch (ActivityNotFoundException e) {
                context.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://www.facebook.com/" + Config.getFacebookPageId())
                        )
                );
            }
        } else {
            // With neither app installed, the web URL goes straight to whatever browser resolves
            // it.
            context.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://www.facebook.com/" + Config.getFacebookPageId())
                    )
            );
        }
    }

    /**
     * Tries four sources in order: SIM country, network country (not on CDMA phones), then the
     * last known location reverse-geocoded to a country. Each success stores a tagged copy in
     * sLocation, such as "Sim-US" for a SIM ISO of "us".
     */
    public static String getCurrentCountry() {
        Logger.e("getCurrentCountry");
        final TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String tmSim = tm.getSimCountryIso();
            if (tmSim != null && tmSim.length() == 2) {
                sLocation = "Sim-" + tmSim.toUpperCase();
                return tmSim.toUpperCase();
            }

            // Network country ISO is skipped on CDMA phones because it may be unreliable there.
            // Its result is still tagged "Sim-".
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String tmNetwork = tm.getNetworkCountryIso();
                if (tmNetwork != null && tmNetwork.length() == 2) {
                    sLocation = "Sim-" + tmNetwork.toUpperCase();
                    return tmNetwork.toUpperCase();
                }
            }
        }

        // Location is only read with fine-location permission; without it, a failed telephony
        // lookup ends with null.
        if (!checkLocationPermission()) {
            return null;
        }

        LocationManager lm = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;

        // Only cached fixes are read, in the order GPS, passive, network, so this returns without
        // waiting for a new fix.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (location == null) {
            if (lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }

            if (location == null) {
                if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }

        Logger.e("location:" + location);

        if (location != null) {
            try {
                Geocoder gc = new Geocoder(App.getInstance());
                // Only the first address is requested. A geocoder I/O error or an address with no
                // country code ends in null.
                List<Address> list = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && list.size() > 0) {
                    String country = list.get(0).getCountryCode();
                    if (country != null) {
                        sLocation = "GPS-" + country;
                        return country;
                    }
                }
            } catch (IOException ignored) {

            }
        }
        return null;
    }

    public static boolean checkLocationPermission() {
        // Below API 23 permissions are granted at install time, so the check passes without a
        // runtime query.
        return (Build.VERSION.SDK_INT < 23 || App.getInstance().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Builds an ongoing, low-importance notification for a foreground service on Android O and
     * later. It returns null on older releases or when the app icon cannot be loaded.
     */
    public static Notification createForegroundService(Context context, String channelName, String channelDescription, String contentTitle, String contentText){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ResourcesUtil.init(context);

            Intent notificationIntent = new Intent();
            notificationIntent.setClassName(Utils.getAppId(context), "torvito.activity.ProfileActivity");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel id joins the channel name and the app label. Recreating a channel with
            // the same id keeps the existing channel and its user settings.
            String NOTIFICATION_CHANNEL_ID = channelName + getAppName(context);
            String channelNameProxy = channelName;
            String channelDescriptionProxy = channelDescription;

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelNameProxy, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(channelDescriptionProxy);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{0, 1000});
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            int pendingFlags;
            // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
            // there.
            if (Build.VERSION.SDK_INT >= 31) {
                pendingFlags = PendingIntent.FLAG_IMMUTABLE;
            } else {
                pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            PendingIntent pendingIntent = null;
            try {
                pendingIntent = PendingIntent.getActivity(
                        context, 0, notificationIntent, pendingFlags);

                Notification publishNotification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setSmallIcon(context.getResources().getIdentifier("ic_moo", "drawable", getAppId(context)))
                        .setLargeIcon(drawableToBitmap(context.getPackageManager()
                                .getApplicationIcon(Utils.getAppId(context))))
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .build();
                return publishNotification;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    /**
     * Reduces the default locale language to a supported code, defaulting to "en". For example
     * "zh" maps to "cn", "ja" to "jp", and the legacy Indonesian code "in" to "id".
     */
    public static String getCurrentLang() {
        String category = "en";
        String language = Locale.getDefault().getLanguage();
        // Splitting on '-' or '_' keeps only the primary code, in case the language string carries
        // a region.
        String[] languages = language.split("[-_]+");
        String code = languages[0];

        switch (code) {
            case "en":
            case "es":
            case "ko":
            case "vi":
            case "ru":
            case "fr":
            case "ms":
            case "id":
                category = code;
                break;
            case "zh":
            case "cn":
                category = "cn";
                break;
            case "ja":
            case "jp":
                category = "jp";
                break;
            case "in":
                category = "id";
                break;
            default:
                category = "en";
                break;
        }
        return category;
    }

    /**
     * Returns true when the package manager knows the package; NameNotFoundException means it is
     * not installed.
     */
    public static boolean isAppInstalled(String appId) {
        PackageManager pm = App.getInstance().getPackageManager();
        boolean app_installed = false;
        try {
            PackageInfo info = pm.getPackageInfo(appId, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static void openShutdownEmailIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@app.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Cannot continue to use the app");
        // Fills the body with the member id, the package name and the device name, so support can
        // identify the install.
        intent.putExtra(Intent.EXTRA_TEXT, "Info for us to assist you:\n " + Locker.getMemberId(activity.getApplicationContext()) + "\n"
                + getAppId(activity.getApplicationContext()) + ", "
                + Utils.getDeviceName());
        // A chooser is shown so the user picks the mail app instead of relying on a default.
        activity.startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * Returns false as soon as one entry in sPermissions is not granted. It returns true below API
     * 23 or when the context is null.
     */
    public static boolean hasPermission(Context context){
        if (Build.VERSION.SDK_INT >= 23) {
            if (context != null && sPermissions != null) {
                for (String permission : sPermissions) {
                    if (ContextCompat.checkSelfPermission(context, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public static boolean isLockscreenServiceRunning(Context context) {
        // Matches LockscreenService in this app's own package, so a same-named service in another
        // package does not count.
        return isServiceRunning(context, LockscreenService.class, Utils.getAppId(context));
    }

    /**
     * Returns the foreground flag of the first service whose class and package match, or false
     * when none matches.
     */
    public static boolean isServiceRunningForeground(Context context, Class<?> serviceClass,
                                                     String packageName) {
        if (context != null) {
            final ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                List<RunningServiceInfo> services = manager
                        .getRunningServices(Integer.MAX_VALUE);
                if (services != null) {
                    for (RunningServiceInfo service : services) {
                        if (serviceClass.getName().equals(
                                service.service.getClassName())
                                && packageName.equals(service.service
                                .getPackageName())) {
                            return service.foreground;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The runtime permissions hasPermission requires; the list also applies to
     * ACCESS_FINE_LOCATION, which checkLocationPermission tests separately.
     */
    public static String[] sPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Does the same check as isAppInstalled(String), but through the caller's context instead of
     * the application instance.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Produces "status,location,release,fingerprint", for example "Vpn,Sim-US,13,..." where the
     * last field comes from EmulatorUtil.
     */
    public static String getPhoneInformation() {
        StringBuilder builder = new StringBuilder();
        String phone_status = "Normal";
        if (RootUtil.isDeviceRooted()) {
            phone_status = "Rooted";
        }
        // Only the tun0 test runs here, not the proxy check, and a VPN overrides the rooted
        // status.
        if (isOpenVPN()){
            phone_status = "Vpn";
        }

        builder.append(phone_status + ",");
        // sLocation is only set by getCurrentCountry; before that runs, string concatenation
        // writes "null".
        builder.append(sLocation + ",");
        builder.append(Build.VERSION.RELEASE + ",");
        builder.append(EmulatorUtil.getFingerprint() + "");

        return builder.toString();
    }

    public static String getAppId() {
        return App.getInstance().getPackageName();
    }

    public static String getAdvertisingId() {
        return sAdvertisingId;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Reuses the bitmap of a BitmapDrawable and otherwise draws the drawable onto a new ARGB_8888
     * bitmap. Adaptive icons take the drawing path.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic size is -1 for drawables with no natural size, and createBitmap rejects sizes
        // below 1, so each side is clamped to at least 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw; otherwise the drawable renders into an empty rectangle.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
