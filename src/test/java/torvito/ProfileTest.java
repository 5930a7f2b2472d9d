package torvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvito.LoginSupport.await;
import static torvito.LoginSupport.nextStarted;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.moo.cash.athena.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import moo.locker.Locker;
import replacement.backend.BackendServer;
import torvito.activity.EmbedVideoActivity;
import torvito.activity.LoginActivity;
import torvito.activity.ProfileActivity;
import torvito.activity.SettingsActivity;
import torvito.backend.Link;
import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;

/** Profile home, its tabs, settings and logout, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Application app;
    private final List<ActivityController<ProfileActivity>> homes = new ArrayList<>();

    @Before
    public void setUp() {
        app = LoginSupport.device();
        Locker.getInstance(app);   // Locker's state is static: bind it to this test's app, as a new process would
        try {
            WorkManager.getInstance(app);   // kept from an earlier test of this JVM
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
    }

    @After
    public void tearDown() {
        // a home left open would keep its broadcast receivers registered for the next test
        for (ActivityController<ProfileActivity> home : homes) home.pause().stop().destroy();
        BackendServer.stop();
    }

    @Test
    public void memberLandsOnTheHomeWithCoinsAndTabs() throws Exception {
        LoginSupport.startBackend();
        signIn();
        ProfileActivity home = open(new Intent());
        assertEquals("100", ((TextView) home.findViewById(R.id.profile_point)).getText().toString());
        assertEquals(List.of("Redeem", "Offers", "History", "Invite"), tabs(home));
        assertEquals("1001", Locker.getMemberId(app));   // the lock screen is configured for this member
        home.findViewById(R.id.profile_point).performClick();   // the point count opens the video screen
        assertEquals(EmbedVideoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noticeDecidesTheTabsAfterTheVariantOnes() throws Exception {
        LoginSupport.startBackend("\"referral\": {\"enable\": true", "\"referral\": {\"enable\": false",
                "\"community\": {\"enable\": true}", "\"community\": {\"enable\": true, \"blog\": \"https://blog.example/\"}");
        signIn();
        assertEquals(List.of("Redeem", "Offers", "History", "Community"), tabs(open(new Intent())));
    }

    @Test
    public void deepLinkPageOpensItsTab() throws Exception {
        LoginSupport.startBackend();
        signIn();
        ProfileActivity home = open(new Intent().putExtra("page", "history"));
        ViewPager pager = home.findViewById(R.id.viewpager);
        await(() -> pager.getCurrentItem() == 2);
        assertNull(ProfileActivity.pendingPage);   // used once
    }

    @Test
    public void settingsLogoutReturnsToLogin() throws Exception {
        LoginSupport.startBackend();
        signIn();
        ProfileActivity home = open(new Intent());
        shadowOf(home).clickMenuItem(R.id.menu_profile_settings);
        Intent settings = nextStarted();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        page.findViewById(R.id.settings_logout).performClick();
        assertTrue(page.isFinishing());
        Intent[] next = new Intent[1];
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(ProfileBackend.isProfileExists());
        // the server ended the session too
        assertFalse(((ProfileResponse) new ProfileBackend(app).fetchProfile(new Bundle()).getValue()).success);
    }

    @Test
    public void failedLogoutLeavesTheHomeRefreshing() throws Exception {
        // SnackbarManager is one per process: a snackbar an earlier test's app left showing would hold its queue
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
        LoginSupport.startBackend();
        signIn();
        ActivityController<ProfileActivity> controller = home(new Intent());
        TextView coins = controller.get().findViewById(R.id.profile_point);
        await(() -> coins.getText().length() > 0);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        controller.pause();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("setting_activit_logout"));
        shadowOf(Looper.getMainLooper()).idle();   // delivered while settings still covers the home, as on a phone
        controller.resume();
        assertEquals(app.getString(R.string.logout_error), LoginSupport.snackbar(controller.get()));
        shadowOf(network).setActiveNetworkInfo(online);
        assertTrue(new ProfileBackend(app).updateGem(Link.updateUrl + "view=json&op=click&ty=upgrade").isSuccess());
        controller.pause().resume();
        await(() -> !"0".equals(ProfileBackend.loadProfile().profile.gems));
        assertTrue(ProfileBackend.isProfileExists());
    }

    @Test
    public void forceRefreshFetchesTheProfileAgain() throws Exception {
        LoginSupport.startBackend();
        signIn();
        open(new Intent());
        assertTrue(new ProfileBackend(app).updateGem(Link.updateUrl + "view=json&op=click&ty=upgrade").isSuccess());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("force_refresh"));
        await(() -> !"0".equals(ProfileBackend.loadProfile().profile.gems));
    }

    @Test
    public void memberTheServerNoLongerKnowsIsSentBackToLogin() throws Exception {
        LoginSupport.startBackend();
        assertTrue(new NoticeBackend().fetchNotice().isSuccess());
        ProfileBackend.setProfileExists(true);   // signed in on this device, unknown to the server
        ProfileActivity home = home(new Intent()).get();
        assertEquals("Please log in", LoginSupport.snackbar(home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(ProfileBackend.isProfileExists());
    }

    @Test
    public void installedOldAppIsToBeUninstalledBeforeAnything() throws Exception {
        LoginSupport.startBackend("\"is_police\": false,", "\"is_police\": false, \"uninstall\": [\"com.moo.cash.hydra\"],");
        PackageInfo old = new PackageInfo();
        old.packageName = "com.moo.cash.hydra";
        shadowOf(app.getPackageManager()).installPackage(old);
        signIn();
        ProfileActivity home = home(new Intent()).get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.upgrade_uninstalled_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void emulatorIsStoppedUnlessTheNoticeAllowsIt() throws Exception {
        LoginSupport.startBackend("\"allow_emulator\": true", "\"allow_emulator\": false");
        signIn();
        ShadowBuild.setProduct("sdk");
        emulatorRating(-1);   // EmulatorUtil keeps its first answer for the process
        try {
            ProfileActivity home = home(new Intent()).get();
            await(() -> ShadowDialog.getLatestDialog() != null);
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(home.isFinishing());
            assertEquals(0, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
        } finally {
            emulatorRating(-1);
        }
    }

    // ---- helpers ----

    private static void emulatorRating(int rating) throws ReflectiveOperationException {
        java.lang.reflect.Field field = moo.locker.util.EmulatorUtil.class.getDeclaredField("rating");
        field.setAccessible(true);
        field.setInt(null, rating);
    }

    /** A member signed in through the app's LoginBackend (as LoginActivity does), with the notice it fetched first. */
    private static void signIn() {
        assertTrue(new NoticeBackend().fetchNotice().isSuccess());
        Bundle person = new Bundle();
        person.putString("from", "facebook");
        person.putString("id", "100200300400500");
        person.putString("name", "Ana Lim");
        person.putString("email", "ana@mail.example");
        assertTrue(new LoginBackend().register(person).isSuccess());
        ProfileBackend.setProfileExists(true);
    }

    private ActivityController<ProfileActivity> home(Intent intent) {
        ActivityController<ProfileActivity> home = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        homes.add(home);
        return home;
    }

    /** Opens the home and waits for its profile to load. */
    private ProfileActivity open(Intent intent) throws InterruptedException {
        ProfileActivity home = home(intent).get();
        TextView coins = home.findViewById(R.id.profile_point);
        await(() -> coins.getText().length() > 0);
        return home;
    }

    private static List<String> tabs(ProfileActivity home) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        return titles;
    }
}
