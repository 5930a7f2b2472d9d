package torvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.moo.cash.athena.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import moo.locker.dialog.MigrateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import replacement.backend.BackendServer;
import torvito.activity.ProfileActivity;
import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.common.Update;
import torvito.core.Config;

/** The update: a newer version in the notice downloads the APK and its prompt installs it; the migrate upgrade click is rewarded. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        ProfileBackend.clearCache();
        // FileProvider keeps each authority's folder in a static cache, while every test has its own files folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Update keeps its prompt, prefs and download state static across the app's life; each test is a new app
        Update.reset();
        for (String name : new String[]{"prefs", "downloading"}) {
            Field field = Update.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void olderInstallDownloadsTheNewApkAndOffersToInstallIt() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        ProfileBackend.saveProfile("{\"success\":true,\"profile\":{\"uid\":1001}}", 1001);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("1.0"));

        File apk = new File(app.getExternalFilesDir(null), Config.getBrand() + "/update/com.moo.cash.athena_1.0.apk");
        assertEquals(new File("target/resources.ap_").length(), apk.length());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.moo.cash.athena.provider", install.getData().getAuthority());
    }

    @Test
    public void migrateUpgradeClickIsRewardedAndInstallsTheDownloadedApp() throws Exception {
        Bundle member = new Bundle();
        member.putString("id", "fb-88");
        member.putString("name", "Rui");
        member.putString("email", "rui@mail.example");
        assertTrue(new LoginBackend().register(member).isSuccess());
        String gemsBefore = gems();
        assertTrue(new NoticeBackend().fetchNotice().isSuccess());
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        notice.migrate = "https://files.example/apk/athena.apk";
        notice.force_migrate = true;   // shown whenever asked (an optional one waits 5 days after the last prompt)
        ActivityController<AppCompatActivity> hostController = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = hostController.get();
        List<String> events = new ArrayList<>();
        Update.Listener listener = new Update.Listener() {
            @Override
            public void onComplete(boolean success, boolean migrate, boolean store) {
                events.add("downloaded " + success + " " + migrate);
            }

            @Override
            public void onProgress(int current, int max, boolean migrate) {
            }

            @Override
            public void onForceDismiss() {
                events.add("dismissed");
            }
        };
        Update.checkMigrate(host, notice, listener);
        await(() -> events.contains("downloaded true true"));
        Update.showUpdatePrompt(host, notice, true, false, listener);
        shadowOf(Looper.getMainLooper()).idle();
        MigrateDialog dialog = (MigrateDialog) host.getSupportFragmentManager().findFragmentByTag("migrate");
        dialog.getDialog().findViewById(R.id.migrate_upgrade).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertTrue(install.getData().getPath().endsWith("_1.0_upgrade.apk"));
        await(() -> !gems().equals(gemsBefore));
        assertEquals(Integer.parseInt(gemsBefore) + 5, Integer.parseInt(gems()));

        // asked again, then recreated by the system (a rotation): the restored dialog has no listener, and a tap closes it
        Update.showUpdatePrompt(host, notice, true, false, listener);
        shadowOf(Looper.getMainLooper()).idle();
        hostController.recreate();
        MigrateDialog restored = (MigrateDialog) hostController.get().getSupportFragmentManager().findFragmentByTag("migrate");
        restored.getDialog().findViewById(R.id.migrate_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, hostController.get().getSupportFragmentManager().findFragmentByTag("migrate"));
    }

    private String gems() {
        return ((ProfileResponse) new ProfileBackend(app).fetchProfile(null).getValue()).profile.gems;
    }

    @Test
    public void versionsCompareByNumberPerPart() {
        assertTrue(NoticeBackend.isNewerVersion("1.9", "1.10"));
        assertTrue(NoticeBackend.isNewerVersion("1.0", "1.0.1"));
        assertTrue(!NoticeBackend.isNewerVersion("1.10", "1.9"));
        assertTrue(!NoticeBackend.isNewerVersion("1.0", "1.0"));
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
