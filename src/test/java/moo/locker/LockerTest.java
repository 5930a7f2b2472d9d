package moo.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.synevik.library.WeatherInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import moo.locker.backend.NoticeBackend;
import moo.locker.backend.ProfileBackend;
import moo.locker.backend.SearchBackend;
import moo.locker.backend.model.Response;
import moo.locker.backend.model.Search;
import moo.locker.common.Weather;
import moo.locker.core.App;
import moo.locker.core.Error;
import moo.locker.core.Http;
import moo.locker.core.Result;
import moo.locker.database.SearchTable;
import moo.locker.database.SearchTableDao;
import moo.locker.receiver.SearchDBReceiver;
import moo.locker.util.SharedPreferencesUtil;
import moo.locker.util.Utils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import replacement.backend.BackendServer;

/** The lock screen's jobs through Locker and its backends, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LockerTest {
    private static final String AGENT = "Athena/1.0 (test device)";
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** The app's way in: torvito.core.App.getLocker(). */
    private Locker locker() {
        Locker locker = Locker.getInstance(app);
        locker.init(app);
        return locker;
    }

    @Test
    public void configCallsReachTheirReaders() {
        Locker locker = locker();
        locker.setFanNativeId("fan-1");
        locker.setFanNativeId("");
        locker.setGAId("UA-7");
        locker.setUserId("1001");
        locker.setIsSynevik(true);
        locker.setIsIntercom(true);
        locker.allowPriority(true);
        locker.setNotice("{\"java_encrypt\":\"v1\",\"app_key\":\"key-1\"}");
        locker.setUpgradeReward(true);
        locker.setDoubleCoinStarted(true);
        locker.setUserAgent(AGENT);

        assertEquals("fan-1", Locker.getFANId(app));
        assertEquals("UA-7", Locker.getGAId(app));
        assertEquals("1001", Locker.getMemberId(app));
        assertTrue(Locker.isSyneVik(app) && Locker.isIntercom(app));
        assertEquals("key-1", NoticeBackend.getNoticeResponse().app_key);
        assertEquals(AGENT, Http.getDefaultAgent());
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        assertTrue(prefs.getBooleanValue(Locker.ALLOW_PRIORITY, false));
        assertTrue(prefs.getBooleanValue(ProfileBackend.PREF_UPGRADE_REWARD, false));
        assertTrue(prefs.getBooleanValue(ProfileBackend.PROFILE_IS_DOUBLE_COIN_STARTED, false));
    }

    @Test
    public void searchDbSyncFillsTheSearchTable() throws Exception {
        locker();
        shadowOf(app).grantPermissions(Utils.sPermissions);
        app.sendBroadcast(new Intent(app, SearchDBReceiver.class));
        SearchTableDao dao = App.getDaoSession(app).getSearchTableDao();
        await(() -> dao.count() > 0);
        List<String> rows = new ArrayList<>();
        for (SearchTable t : dao.loadAll()) rows.add(t.getType() + ":" + t.getTitle());
        assertEquals(List.of("offer:Puzzle Quest", "offer:Daily News", "offer:Fit Steps", "cashback:Shoe Store",
                "cashback:Grocery Now"), rows);
    }

    @Test
    public void profileCallsCreditCoinsUpToTheDailyLimit() throws Exception {
        locker().setUserAgent(AGENT);
        register();
        ProfileBackend profile = new ProfileBackend(app);
        assertEquals("100 coins added", message(profile.updateCoin(100, "Native ad", "fb-1")));
        assertEquals("400 lock screen coins left today", message(profile.checkHitLimit()));
        assertEquals("400 coins added", message(profile.updateCoin(1000, "Native ad", "fb-1")));
        // A refusal is DATA for updateCoin; checkHitLimit hands it on as its Response.
        assertEquals(Error.DATA, profile.updateCoin(1, "Native ad", "fb-1").getError());
        assertFalse(((Response) profile.checkHitLimit().getResult()).isSuccess());
    }

    @Test
    @Config(shadows = LockerTest.PortoGeocoder.class)
    public void weatherReportsTheForecastOfTheDevicesPlace() throws Exception {
        locker();
        shadowOf(app).grantPermissions(Utils.sPermissions);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.15);
        here.setLongitude(-8.61);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        WeatherInfo[] weather = new WeatherInfo[1];
        String[] icon = new String[1];
        new Weather(app, (w, id) -> {
            weather[0] = w;
            icon[0] = id;
        });
        await(() -> weather[0] != null);
        assertNotEquals("Not Available", icon[0]);
        assertEquals(5, weather[0].getForecasts().size());
        String cached = PreferenceManager.getDefaultSharedPreferences(app).getString("weather_response", "");
        assertTrue(cached, cached.contains("\"city\":\"Porto Porto District Portugal\""));
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void resultsCarryTheirErrorAndMessage() {
        locker();
        Result network = new Result(Error.NETWORK, "Server is busy");
        assertEquals("Server is busy", network.getErrorMessage());
        assertNull(network.getResult());
        Result body = new Result(null, "{}");
        assertTrue(body.isSuccess());
        assertEquals("{}", body.getResult());
        assertEquals(app.getString(common.R.string.data_problem), new Result(Error.DATA).getErrorMessage());
        assertEquals("", Result.getErrorMessage(Error.EMPTY));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Result offline = new ProfileBackend(app).checkHitLimit();
        assertEquals(app.getString(common.R.string.no_internet_connection), offline.getErrorMessage());
    }

    @Test
    public void addSearchDataReplacesTheTableAndSkipsUntitledItems() {
        locker();
        SearchBackend backend = new SearchBackend(app);
        backend.addSearchData(new Search[]{search("Old offer", "offer"), search("Old shop", "cashback")});
        backend.addSearchData(new Search[]{search("New shop", "cashback"), search(null, "offer")});
        List<SearchTable> rows = App.getDaoSession(app).getSearchTableDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals("New shop", rows.get(0).getTitle());
        assertEquals(1, backend.getSearchDbCount());
    }

    // ---- helpers ----

    /** The registration torvito's LoginBackend sends (torvito does not compile yet), from this device's agent. */
    private static void register() throws Exception {
        FormBody form = new FormBody.Builder().add("act", "register").add("view", "json").add("ao", "1").add("mrt", "1")
                .add("sid", "fb-1").add("imei", "imei-1").add("stf", "0").add("aty", "2").add("app", "2").add("op", "reg")
                .add("rt", "fb").add("nm", "Lock Tester").add("sat", "token-1").add("udid", "android-1").add("phm", "Phone")
                .build();
        Request request = new Request.Builder().url("https://www.ads.example/?").header("User-Agent", AGENT).post(form).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"success\":true"));
        }
    }

    private static String message(Result result) {
        assertTrue(String.valueOf(result.getError()), result.isSuccess());
        return ((Response) result.getResult()).message;
    }

    private static Search search(String title, String type) {
        Search s = new Search();
        s.title = title;
        s.type = type;
        return s;
    }

    /** Idles the main looper until done holds (background tasks post their results there), up to 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Device stand-in: the geocoder of a phone in Porto. */
    @Implements(Geocoder.class)
    public static class PortoGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setLocality("Porto");
            address.setAdminArea("Porto District");
            address.setCountryName("Portugal");
            return Collections.singletonList(address);
        }
    }
}
