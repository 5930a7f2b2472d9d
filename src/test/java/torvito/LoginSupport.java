package torvito;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import replacement.backend.BackendServer;

/** What LoginTest and ProfileTest share: the device, the backend replacement, taps and waits. */
public final class LoginSupport {
    private LoginSupport() {
    }

    /** A phone with its ANDROID_ID and the permissions the login asks for already granted. */
    static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4a61");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        return app;
    }

    /** Starts the backend replacement; each pair of strings is replaced in a copy of its seed data. */
    public static void startBackend(String... edits) throws Exception {
        if (edits.length > 0) {
            Path from = Paths.get("stubs/replacement/backend"), to = Files.createTempDirectory("backend");
            String data = Files.readString(from.resolve("backend-data.json"));
            for (int i = 0; i < edits.length; i += 2) data = data.replace(edits[i], edits[i + 1]);
            Files.writeString(to.resolve("backend-data.json"), data);
            Files.copy(from.resolve("backend-server.p12"), to.resolve("backend-server.p12"));
            System.setProperty("replacement.backend.dir", to.toString());
        }
        try {
            BackendServer.start();
        } finally {
            System.clearProperty("replacement.backend.dir");
        }
    }

    /** A RippleView acts once its ripple has been drawn to the end. */
    static void tap(View ripple) {
        long t = SystemClock.uptimeMillis();
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) ripple.draw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app starts, waiting for the background work that leads to it. */
    static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> next[0] != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The text of the snackbar the activity shows, waiting for it. Snackbars share one queue per process: one that a
     * late background result of an earlier test showed holds it until its time is up, so the clock moves on too.
     */
    static String snackbar(Activity activity) throws InterruptedException {
        await(() -> find(activity) != null || moveClock());
        return find(activity).getText().toString();
    }

    private static boolean moveClock() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return false;
    }

    private static TextView find(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
    }

    /** Idles the main looper until done holds (background tasks post their results there), up to 20 s (a loaded machine is slow). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
