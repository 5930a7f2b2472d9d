package torvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.moo.cash.athena.R;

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
import torvito.activity.LoginActivity;
import torvito.activity.ProfileActivity;
import torvito.backend.ProfileBackend;
import torvito.fragment.WelcomeFragment;
import torvito.util.ScreenSizeUtil;

/** App.onCreate, then the launcher LoginActivity with its onboarding pager and permission dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        ProfileBackend.clearCache();   // statics outlive a test: each test is a fresh install
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private LoginActivity launch() throws InterruptedException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        await(() -> activity.findViewById(R.id.version) != null);
        return activity;
    }

    @Test
    public void freshInstallShowsWelcomePageAndPermissionDialog() throws Exception {
        assertFalse(ProfileBackend.isProfileExists());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, ScreenSizeUtil.getScreenWidth());

        LoginActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.onboarding_view_pager);
        // this brand (Config.isMoocashBrand) boards on the welcome page alone
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WelcomeFragment));
        // the notice came from the backend: the version line ends with the address it saw
        assertEquals("1.0(1)|0|127.0.0.1", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);

        // a refusal shows the deny dialog; its OK asks again
        activity.onRequestPermissionsResult(1000, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        AlertDialog deny = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_deny_content), ((TextView) deny.findViewById(android.R.id.message)).getText().toString());
        deny.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertFalse(deny.isShowing());
    }

    @Test
    public void offlineFreshInstallStillBoards() throws Exception {
        BackendServer.stop();
        LoginActivity activity = launch();
        assertEquals("1.0(1)|0|0.0.0.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void secondStartOfMemberOpensProfile() throws Exception {
        launch().finish();
        ProfileBackend.saveProfile("{\"success\":true,\"profile\":{\"uid\":1001}}", 1001);
        app.onCreate();
        assertTrue(ProfileBackend.isProfileExists());
        shadowOf(app).grantPermissions(PERMISSIONS);

        LoginActivity activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1.0(1)|1001|127.0.0.1", ((TextView) activity.findViewById(R.id.version)).getText().toString());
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
