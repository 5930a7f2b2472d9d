/*
 * Application class that stores itself and its application context in static fields on process
 * start, then starts the Facebook, OneSignal, Firebase, ads and SyneVik libraries in onCreate.
 * Other classes reach shared objects through static getters that build each object on first use:
 * the Locker, a Gson with custom deserializers for backend responses, and two Picasso loaders. One
 * of those loaders sends the current cookies with every image request. getLocker and the Picasso
 * getters read context or instance, so they depend on onCreate having set those fields first.
 */
package torvito.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import torvito.backend.ProfileBackend;
import torvito.backend.model.AdsResponse;
import torvito.backend.model.AffiliatesResponse;
import torvito.backend.model.DialogResponse;
import torvito.backend.model.HistoryResponse;
import torvito.backend.model.InstallStepResponse;
import torvito.common.Ad;
import torvito.common.Facebook;
import moo.locker.util.ResourcesUtil;
import torvito.util.ScreenSizeUtil;
import torvito.util.Utils;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.safetynet.SafetyNetAppCheckProviderFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synevik.library.core.SyneVik;
import com.synevik.library.core.models.user.HCUser;
import com.synevik.library.core.options.HCOptions;
import com.synevik.library.core.options.design.HCAvatarTheme;
import com.synevik.library.core.options.design.HCNotificationsTheme;
import com.synevik.library.core.options.design.HCTheme;
import com.moo.cash.athena.R;
import com.onesignal.OneSignal;
import com.orm.SugarApp;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import moo.locker.Locker;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class App extends SugarApp {

    private static Context context;
    private static App instance;
    private static Locker locker;
    private static Gson gson;
    private static Picasso picasso;
    private static Picasso picassoWithCookies;

    /**
     * Obtains the Locker from the stored context, then initializes it with the application
     * context, and does this only once; later calls return the same object.
     */
    public static Locker getLocker() {
        if (App.locker == null) {
            Locker locker = Locker.getInstance(App.context);
            locker.init(App.getInstance().getApplicationContext());
            App.locker = locker;
        }
        return App.locker;
    }

    /**
     * Returns one shared Gson. Parsing any of the five registered response types through it goes
     * through that type's Deserializer rather than Gson's reflective mapping.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(HistoryResponse.class, new HistoryResponse.Deserializer())
                    .registerTypeAdapter(AdsResponse.class, new AdsResponse.Deserializer())
                    .registerTypeAdapter(DialogResponse.class, new DialogResponse.Deserializer())
                    .registerTypeAdapter(InstallStepResponse.class, new InstallStepResponse.Deserializer())
                    .registerTypeAdapter(AffiliatesResponse.class, new AffiliatesResponse.Deserializer())
                    .create();
        }
        return gson;
    }

    /**
     * Configures the SyneVik SDK: a theme built on the primary colour, a notification channel
     * titled "Support" with the message counter off, and the allowed file types. onCreate calls it
     * with a null user; calling it again passes the given user into SyneVik.initialize.
     */
    public static void initSyneVik(HCUser hcUser) {
        HCAvatarTheme hcAvatarTheme = new HCAvatarTheme.Builder()
                .setPlaceholderBackgroundColor(R.color.primary)
                .setPlaceholderTextColor(android.R.color.white)
                .build();

        HCNotificationsTheme notificationsTheme = new HCNotificationsTheme.Builder()
                .setChannelTitle("Support")
                .setMessagesCounterEnabled(false)
                .setSmallIconRes(R.drawable.ic_moo)
                .setAvatarTheme(hcAvatarTheme)
                .setColor(ResourcesUtil.getColor(R.color.primary))
                .build();

        HCTheme theme = new HCTheme.Builder(R.color.primary, true)
                .setNotificationsTheme(notificationsTheme)
                .build();

        // MIME types handed to the SDK options: Word .docx, PDF, plain text, and JPEG, GIF and PNG
        // images.
        String[] mimeTypes = new String[]{
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/pdf",
                "text/plain", "image/jpeg", "image/gif", "image/png"
        };

        SyneVik.initialize(
                "YOUR_SYNEVIK_ORGANIZATION",
                2,
                "YOUR_SYNEVIK_SECRET",
                hcUser,
                new HCOptions.Builder()
                        .setMimeTypes(mimeTypes)
                        .setTheme(theme)
                        .build());
    }

    /**
     * Reads Http.getCookies() on every request, so a changed cookie is sent without rebuilding the
     * client.
     */
    private static Response addCookieHeader(Interceptor.Chain interceptorChain)
            throws IOException {

        // addHeader adds a value rather than replacing one, so any Cookie header already on the
        // request is kept alongside this one.
        Request.Builder newRequest = interceptorChain.request().newBuilder()
                .addHeader("Cookie", Http.getCookies());
        return interceptorChain.proceed(newRequest.build());

    }

    /**
     * Sends no cookies. It is separate from getPicassoWithCookies, so the two loaders keep
     * separate memory caches and downloaders.
     */
    public static Picasso getPicasso() {
        if (picasso == null) {
            picasso = new Picasso.Builder(context).memoryCache(new LruCache(context)).build();
        }
        return picasso;
    }

    /**
     * The OkHttp client's interceptor attaches the current cookies to every image download made
     * through this loader. The client is built once, and the cookies are read per request, as
     * addCookieHeader notes.
     */
    public static Picasso getPicassoWithCookies() {
        if (picassoWithCookies == null) {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .addInterceptor(App::addCookieHeader)
                    .build();
            picassoWithCookies = new Picasso.Builder(context)
                    .downloader(new OkHttp3Downloader(client))
                    .memoryCache(new LruCache(instance))
                    .build();
        }
        return picassoWithCookies;
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so that classes in secondary dex files can
        // load once application code starts running.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls below because they may reach App.getInstance. Config, which is
        // loaded by the Config.getFacebookAppId call at the latest, reads the instance to fill
        // uploadHubEnabled; with the instance still null, that field would stay false.
        instance = this;

        App.context = this.getApplicationContext();
        ResourcesUtil.init(this);
        Utils.initAdvertisingId(this);
        Facebook.init(this);
        AppEventsLogger.activateApp(this, Config.getFacebookAppId());
        ProfileBackend.refreshProfileExists();

        // Verbose logcat output and no on-screen log alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.Q0(this);
        OneSignal.I1("YOUR_ONESIGNAL_APP_ID");
        // Must come before any Analytics event or screen call, which would otherwise meet a null
        // Firebase instance.
        Analytics.initFirebaseAnalytics(this);
        ScreenSizeUtil.updateScreenSize(this);
        Ad.initAds(this);

        initOneSignal();

        // The result is nonzero only when the manifest marks the app debuggable, so WebView remote
        // debugging stays off in release builds.
        int isDebug = getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
        if (isDebug != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        FirebaseApp.s(this);

        // Registers SafetyNet as the App Check attestation provider for the default Firebase app.
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(SafetyNetAppCheckProviderFactory.getInstance());

        // Starts SyneVik with no user attached.
        initSyneVik(null);
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Updates the device's security provider through Google Play services. If Play services is
     * missing or needs repair, the exception is dropped and startup continues with the existing
     * provider.
     */
    private void initOneSignal() {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ignore) {
        }
    }
}
