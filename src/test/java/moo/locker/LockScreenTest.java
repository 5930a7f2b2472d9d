package moo.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.arlib.floatingsearchview.FloatingSearchView;

import common.R;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import moo.locker.activity.LockScreenActivity;
import moo.locker.backend.SearchBackend;
import moo.locker.backend.SharedBackend;
import moo.locker.backend.model.NoticeResponse;
import moo.locker.common.Update;
import moo.locker.receiver.LockscreenReceiver;
import moo.locker.service.LockscreenService;
import moo.locker.util.Utils;
import replacement.backend.BackendServer;
import torvito.activity.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private Application app;
    private AppCompatActivity host;
    private Locker locker;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Utils.sPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        locker = Locker.getInstance(app);
        locker.init(app);
        locker.setEnableTorvito(true);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void enableThenScreenOffArmsTheLockScreen() {
        Locker.enableLockscreen(host);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockscreenService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(LockscreenService.class, started).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Under API 30 and up LockscreenBackend keeps no table of sibling lock screens, so the
        // screen-off check picks none and opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // What the receivers call once this app's lock screen is picked:
        LockscreenReceiver.startLockscreen(app);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
    }

    @Test
    public void withoutOverlayPermissionTheLockScreenStaysClosed() {
        Locker.enableLockscreen(host);
        ShadowSettings.setCanDrawOverlays(false);
        LockscreenReceiver.startLockscreen(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void swipeUpUnlocks() {
        Locker.enableLockscreen(host);
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        View lockView = lockView(lock);
        swipeUp(lockView);
        assertTrue(lock.isFinishing());
        assertFalse(windowViews(lock).contains(lockView));
    }

    @Test
    public void pinIsSetThenChecked() {
        assertEquals(View.GONE, settingsScreenLock().getVisibility());   // no lock screen yet: no PIN to choose in the settings
        Locker.enableLockscreen(host);
        setPin("1234");
        SharedBackend shared = new SharedBackend(app);
        assertEquals(1, shared.getSecurityType());
        assertEquals("1234", shared.getLockscreenPin());

        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        swipeUp(lockView(lock));
        assertFalse(lock.isFinishing());
        enterPin("1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void wrongPinKeepsTheScreenLocked() {
        Locker.enableLockscreen(host);
        setPin("1234");
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        View lockView = lockView(lock);
        swipeUp(lockView);
        enterPin("9999");
        assertEquals(app.getString(R.string.pin_dialog_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        assertTrue(windowViews(lock).contains(lockView));
    }

    @Test
    public void searchListsSuggestionsFromTheBackend() throws Exception {
        BackendServer.start();
        Locker.enableLockscreen(host);
        SearchBackend searchBackend = new SearchBackend(app);
        waitFor(() -> searchBackend.getSearchDbCount() > 0);

        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        FloatingSearchView search = lockView(lock).findViewById(R.id.lock_search);
        ((EditText) search.getChildAt(0)).setText("puzzle");
        ViewGroup rows = (ViewGroup) search.getChildAt(1);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Puzzle Quest", ((TextView) rows.getChildAt(0).findViewById(R.id.body)).getText().toString());
        assertEquals("puzzle", ((TextView) rows.getChildAt(1).findViewById(R.id.body)).getText().toString());
    }

    @Test
    public void lockScreenAdOpensProfileActivity() throws Exception {
        BackendServer.start();
        Locker.enableLockscreen(host);
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        View ad = lockView(lock).findViewById(R.id.lock_ad);
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        Intent opened = shadowOf(lock).getNextStartedActivity();
        assertEquals(new ComponentName(app, "torvito.activity.ProfileActivity"), opened.getComponent());
        assertTrue(opened.getStringExtra("lockscreen_ad").contains("ad_id"));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void phoneRingingUnlocks() {
        Locker.enableLockscreen(host);
        Intent started = shadowOf(app).getNextStartedService();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Robolectric.buildService(LockscreenService.class, started).create();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forcedMigrateDialogEndsTheAppWhenRefused() {
        NoticeResponse notice = new NoticeResponse();
        notice.migrate = "https://files.example/new-app.apk";
        notice.force_migrate = true;
        boolean[] forceDismissed = {false};
        Update.openPromptDialog(host, notice, true, false, new UpdateListener() {
            @Override
            public void onForceDismiss() {
                forceDismissed[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.migrate_content);
        assertEquals(app.getString(R.string.migrate_dialog_content), content.getText().toString());

        dialog.findViewById(R.id.migrate_cancel).performClick();
        String appName = Utils.getAppName(app).toUpperCase();
        assertEquals(app.getString(R.string.migrate_dialog_content_force, appName, appName), content.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.migrate_contact_us).getVisibility());

        dialog.findViewById(R.id.migrate_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(forceDismissed[0]);
    }

    private static class UpdateListener implements Update.Listener {
        @Override
        public void onProgress(int progress, int max, boolean isUpgrade) {
        }

        @Override
        public void onPlayStoreComplete() {
        }

        @Override
        public void onClickPlayStoreComplete() {
        }

        @Override
        public void onComplete(boolean hasUpdate, boolean isUpgrade, boolean inStore) {
        }

        @Override
        public void onForceDismiss() {
        }

        @Override
        public void onCallbackDismiss(Update.ContactCallback contactCallback) {
        }

        @Override
        public void onCallbackDismiss(Update.UpdateCallback contactCallback) {
        }
    }

    /** The screen lock row of the app's settings (SettingsActivity, from the profile menu). */
    private static View settingsScreenLock() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.settings_screenlock);
    }

    /** Picks PIN in the settings' screen lock choice (Locker's security dialog) and enters the PIN. */
    private void setPin(String pin) {
        View screenLock = settingsScreenLock();
        assertEquals(View.VISIBLE, screenLock.getVisibility());
        screenLock.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().setItemChecked(1, true);
        choice.getButton(Dialog.BUTTON_POSITIVE).performClick();
        enterPin(pin);
    }

    private void enterPin(String pin) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog pinDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(pinDialog.getWindow().getDecorView()).setText(pin);
        pinDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static java.util.List<View> windowViews(LockScreenActivity lock) {
        return ((ShadowWindowManagerImpl) Shadow.extract(lock.getWindowManager())).getViews();
    }

    /** The lock screen's view, laid over the screen by LockUtil. */
    private static View lockView(LockScreenActivity lock) {
        for (View view : windowViews(lock)) {
            if (view.findViewById(R.id.lock_root) != null) {
                return view;
            }
        }
        throw new AssertionError("lock view not shown");
    }

    private static void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 450, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 50, 0));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
