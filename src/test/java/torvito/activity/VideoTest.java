package torvito.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.moo.cash.athena.R;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import replacement.backend.BackendServer;
import torvito.LoginSupport;
import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.core.Config;
import torvito.fragment.EmbedVideoFragment;
import torvito.receiver.ResetVideoReceiver;
import torvito.util.SharedPreferencesUtil;

/** Watch-to-earn videos: EmbedVideoActivity, EmbedDoubleVideoActivity, PassiveVideoActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private Context app;
    private final List<Intent> refreshes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        PackageInfo webView = new PackageInfo();   // the device's WebView (Utils.isGoogleWebView)
        webView.packageName = "com.google.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);
        Bundle account = new Bundle();
        account.putString("id", "fb-300");
        account.putString("name", "Cy");
        account.putString("from", "facebook");
        assertTrue(new LoginBackend().register(account).isSuccess());
        assertTrue(new NoticeBackend().fetchNotice().isSuccess());
        assertTrue(new ProfileBackend(app).fetchProfile(null).isSuccess());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("gigs_force_refresh_receiver"));
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private long coins() {
        ProfileResponse p = (ProfileResponse) new ProfileBackend(app).fetchProfile(null).getData();
        return Long.parseLong(p.profile.coin.replace(",", ""));
    }

    /** Plays on: a second on the app's clock (the player's and the countdown's) and on the backend's, until done holds. */
    private static void watch(BooleanSupplier done, int maxSeconds) throws InterruptedException {
        for (int i = 0; i < maxSeconds && (i % 5 != 4 || !done.getAsBoolean()); i++) {
            BackendServer.passTime(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void embedVideoWatchedPastItsMinWatchTimeEarnsItsCoins() throws Exception {
        long before = coins();
        EmbedVideoActivity activity = Robolectric.buildActivity(EmbedVideoActivity.class).setup().get();
        watch(() -> coins() == before + 20 && refreshes.size() == 1, 60);   // gig 501: 20 coins after 30 s
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void skippedVideosAreNotOfferedAgainAndNoneLeftShowsTheRetryDialog() throws Exception {
        long before = coins();
        EmbedVideoActivity activity = Robolectric.buildActivity(EmbedVideoActivity.class).setup().get();
        watch(() -> true, 2);
        activity.onSkipConfirmed("501");   // the skip dialog's confirmation
        watch(() -> refreshes.size() == 1, 5);
        activity.onSkipConfirmed("502");
        watch(() -> refreshes.size() == 2, 5);
        assertEquals(before, coins());

        EmbedVideoActivity next = Robolectric.buildActivity(EmbedVideoActivity.class).setup().get();
        watch(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_video_retry), ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.isFinishing());
    }

    @Test
    public void policeModeWithNoVideoLeftShowsTheRetryDialog() throws Exception {
        BackendServer.stop();
        LoginSupport.startBackend("\"type\": \"video\"", "\"type\": \"clip\"");   // the police list is empty
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        prefs.putString("update_response", prefs.getString("update_response", null).replaceAll("\"is_police\": ?false", "\"is_police\":true"));
        assertTrue(NoticeBackend.getCachedNotice().is_police);

        Robolectric.buildActivity(EmbedVideoActivity.class).setup();
        watch(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5);
        assertEquals(app.getString(R.string.no_video_retry),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void doubleVideoPlaysTwoDifferentVideosAndCreditsEach() throws Exception {
        long before = coins();
        EmbedDoubleVideoActivity activity = Robolectric.buildActivity(EmbedDoubleVideoActivity.class).setup().get();
        watch(() -> activity.getSupportFragmentManager().findFragmentByTag("embed_video_2") != null, 10);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("embed_video_1"));
        watch(() -> coins() == before + 20 + 15, 60);   // 501 and 502 side by side
    }

    @Test
    public void passiveVideoCountsDownTheDailyLimitThenResetsIt() throws Exception {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        String notice = prefs.getString("update_response", null).replaceFirst("\\{", "{\"mopub_video\":{\"enable\":true},");
        prefs.putString("update_response", notice.replace("\"limit\": 10", "\"limit\": 2").replace("\"limit\":10", "\"limit\":2"));
        assertEquals(2, NoticeBackend.getCachedNotice().video.limit);
        MoPub.initializeSdk(app, new SdkConfiguration.Builder(Config.AD_API_KEY).build(), () -> { });

        PassiveVideoActivity activity = Robolectric.buildActivity(PassiveVideoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("viedo_watched_left", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));   // passive_video_interval
        assertEquals(0, prefs.getInt("viedo_watched_left", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmbedVideoActivity.class.getName(), fallback.getComponent().getClassName());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reset = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (!shadowOf(a.operation).getSavedIntent().getBooleanExtra("video_notified", true)) reset = a;
        }
        assertNotNull(reset);
        long inHours = (reset.getTriggerAtMs() - System.currentTimeMillis()) / 3_600_000;
        assertEquals(23, inHours);
        prefs.putInt("video_set_reset_time", 1);   // its time has come
        new ResetVideoReceiver().onReceive(app, shadowOf(reset.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, prefs.getInt("viedo_watched_left", -1));
    }
}
