package torvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.moo.cash.athena.R;
import com.onesignal.OneSignal;
import com.onesignal.a2;
import com.onesignal.b1;
import com.onesignal.c1;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.backend.BackendServer;
import torvito.activity.LoginActivity;
import torvito.activity.ProfileActivity;
import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.receiver.DailyGemReceiver;
import torvito.receiver.ResetVideoReceiver;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

/** The app's receivers and push handlers (InstalledReceiver is the history tab's). */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        ProfileBackend.clearCache();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void dailyGemAlarmNotifiesAndOpensOfferPage() {
        app.sendBroadcast(new Intent(app, DailyGemReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = onlyNotification();
        assertEquals("🌈 " + app.getString(R.string.daily_gem_title_notification), shadowOf(n).getContentTitle().toString());
        assertEquals(ProfileActivity.class.getName(), opens(n).getComponent().getClassName());
        assertEquals("offer", opens(n).getStringExtra("page"));
    }

    /** Both open ProfileActivity, their intents differing only in the page: each opens its own, not the first one's. */
    @Test
    public void videosBackAfterTheDailyGemOpensTheVideos() {
        app.sendBroadcast(new Intent(app, DailyGemReceiver.class));
        app.sendBroadcast(new Intent(app, ResetVideoReceiver.class).putExtra("video_notified", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            String title = shadowOf(n).getContentTitle().toString();
            assertEquals(title, title.contains(app.getString(R.string.video_limit_reset_title)) ? "video" : "offer", opens(n).getStringExtra("page"));
        }
    }

    @Test
    public void resetVideoRestoresTheNoticeLimitOnceDue() {
        assertTrue(new NoticeBackend().fetchNotice().isSuccess());   // the seed notice: video limit 10
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        prefs.putInt("viedo_watched_left", 0);
        prefs.putInt("video_set_reset_time", Utils.currentTimeSeconds() + 3600);
        app.sendBroadcast(new Intent(app, ResetVideoReceiver.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, prefs.getInt("viedo_watched_left", -1));   // not due: nothing, no notification
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        prefs.putInt("video_set_reset_time", Utils.currentTimeSeconds() - 1);
        app.sendBroadcast(new Intent(app, ResetVideoReceiver.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, prefs.getInt("viedo_watched_left", -1));
        assertEquals(0, prefs.getInt("video_set_reset_time", 0));
        assertEquals("video", opens(onlyNotification()).getStringExtra("page"));
    }

    @Test
    public void installReferrerCodeIsCheckedByTheLoginScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.version) != null);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dx%26ivc%3DNOPE42"));
        await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Invite code not found",
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void pushIsStoredTaggedClaimedAndOpened() throws Exception {
        Bundle member = new Bundle();
        member.putString("id", "fb-77");
        member.putString("name", "Ana");
        member.putString("email", "ana@mail.example");
        assertTrue(new LoginBackend().register(member).isSuccess());
        List<String> callbacks = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callbacks.add(intent.getStringExtra("extendWebViewFragment_js_callback"));
            }
        }, new IntentFilter("extendWebViewFragment_callback_receiver"));

        String claim = "https://app.rewards.example/update/?op=claim&view=json";
        JSONObject data = new JSONObject().put("cashout_coins", "500").put("tag", "{\"segment\":\"vip\"}")
                .put("bg_link", claim).put("js_callback", "refresh()").put("link", "https://app.rewards.example/faq/");
        b1 push = new b1("p1", "Gems", "A gem for you", data, null);
        OneSignal.receive(push);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("500", new SharedPreferencesUtil(app).getString("cashout_coins", null));
        a2.A0(tags -> assertEquals("vip", tags.optString("segment")));
        assertEquals(List.of("refresh()"), callbacks);
        assertFalse("the push claimed the gem already", new ProfileBackend(app).updateGem(claim).isSuccess());
        assertEquals("A gem for you", shadowOf(onlyNotification()).getContentText().toString());

        OneSignal.open(push, new c1(c1.a_2.ActionTaken, "help_id"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("contact", opened.getStringExtra("page"));
        assertEquals("https://app.rewards.example/faq/", opened.getStringExtra("other_url"));
    }

    @Test
    public void aPushWithoutDataIsStillShown() {
        OneSignal.receive(new b1("p2", "News", "Plain push", null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Plain push", shadowOf(onlyNotification()).getContentText().toString());
    }

    @Test
    public void aReferrerWithABadEscapeIsPassedOver() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dx%26ivc%3DAB%zz"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (background tasks post their results there), up to 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
