package torvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import replacement.backend.BackendServer;
import torvito.activity.ProfileActivity;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.core.Config;

/** A12's update: the notice names a newer version, the APK downloads, the prompt installs it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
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
