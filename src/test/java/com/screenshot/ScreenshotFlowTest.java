package com.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synevik.library.zl1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The screen capture is a device's: the shadows below give the projection one frame of pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenshotFlowTest.ProjectionManager.class, ScreenshotFlowTest.Projection.class,
        ScreenshotFlowTest.Display.class, ScreenshotFlowTest.FrameReader.class})
public class ScreenshotFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> answers = new ArrayList<>();

    @Before
    public void setUp() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter("screenshot_respond_receiver"));
    }

    private void appOnTop(String packageName) {
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    /** The JS bridge's call: zl1.x, then the capture consent given in ScreenshotActivity. */
    private ServiceController<ScreenshotService> startFlow(boolean forceNotification) {
        return startFlow(forceNotification, "com.example.target");
    }

    private ServiceController<ScreenshotService> startFlow(boolean forceNotification, String topMostApps) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("file_name", "proof");
        bundle.putString("opened_app", "com.example.target");
        bundle.putString("top_most_app", topMostApps);
        bundle.putBoolean("force_notification_screenshot", forceNotification);
        zl1.u().x(host, null, bundle);
        new File(zl1.u().m("proof")).delete();

        ActivityController<ScreenshotActivity> consent = Robolectric.buildActivity(ScreenshotActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        shadowOf(consent.get()).receiveResult(shadowOf(consent.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        return Robolectric.buildService(ScreenshotService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private static void tapFloatingButton(ScreenshotService service) {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
        View fab = windows.get(windows.size() - 2);   // the service adds the button, then the remove target
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overlayButtonWithTheRightAppOnTopSavesTheScreenshotAndAnswersSuccess() {
        ShadowSettings.setCanDrawOverlays(true);
        appOnTop("com.example.target");
        ServiceController<ScreenshotService> service = startFlow(false);

        tapFloatingButton(service.get());

        assertTrue(new File(zl1.u().m("proof")).length() > 0);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).getBooleanExtra("screenshot_success_receiver", true));
        service.destroy();
    }

    /** The page may name several apps, comma-separated; any of them on top is right. */
    @Test
    public void overlayButtonWithOneOfTheListedAppsOnTopAnswersSuccess() {
        ShadowSettings.setCanDrawOverlays(true);
        appOnTop("com.example.target");
        ServiceController<ScreenshotService> service = startFlow(false, "com.example.other,com.example.target");

        tapFloatingButton(service.get());

        assertTrue(new File(zl1.u().m("proof")).length() > 0);
        assertEquals(1, answers.size());
        service.destroy();
    }

    @Test
    public void overlayButtonWithAnotherAppOnTopShowsTheErrorDialog() {
        ShadowSettings.setCanDrawOverlays(true);
        appOnTop("com.example.other");
        ServiceController<ScreenshotService> service = startFlow(false);

        tapFloatingButton(service.get());

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(zl1.u().m("proof")).exists());
        assertTrue(answers.isEmpty());
        service.destroy();
    }

    @Test
    public void notificationTapSavesTheScreenshotOnceAndAnswersSuccess() throws Exception {
        ServiceController<ScreenshotService> service = startFlow(true);
        Projection.captures = 0;
        Intent notificationIntent = shadowOf(app).getNextStartedService();
        assertEquals(ScreenshotShotterService.class.getName(), notificationIntent.getComponent().getClassName());
        ServiceController<ScreenshotShotterService> notification = Robolectric
                .buildService(ScreenshotShotterService.class, notificationIntent).create().startCommand(0, 1);

        shadowOf(notification.get()).getLastForegroundNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertTrue(new File(zl1.u().m("proof")).length() > 0);
        assertEquals(2, answers.size());   // both services answer the tap
        assertEquals(1, Projection.captures);
        assertTrue(answers.get(0).getBooleanExtra("screenshot_success_receiver", true));
        service.destroy();
    }

    @Implements(MediaProjectionManager.class)
    public static class ProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            return Shadow.newInstanceOf(MediaProjection.class);
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        static int captures;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            captures++;
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
            return Shadow.newInstanceOf(VirtualDisplay.class);
        }

        @Implementation
        protected void stop() {
        }
    }

    @Implements(VirtualDisplay.class)
    public static class Display {
        @Implementation
        protected void release() {
        }
    }

    @Implements(ImageReader.class)
    public static class FrameReader extends ShadowImageReader {
        @RealObject
        private ImageReader reader;

        @Implementation
        protected Image acquireLatestImage() {
            final int width = reader.getWidth(), height = reader.getHeight();
            final ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
            return new Image() {
                @Override public int getFormat() { return reader.getImageFormat(); }
                @Override public int getWidth() { return width; }
                @Override public int getHeight() { return height; }
                @Override public long getTimestamp() { return 0; }
                @Override public int getTransform() { return 0; }
                @Override public int getScalingMode() { return 0; }
                @Override public void close() { }
                @Override public Plane[] getPlanes() {
                    return new Plane[]{new Plane() {
                        @Override public int getRowStride() { return width * 4; }
                        @Override public int getPixelStride() { return 4; }
                        @Override public ByteBuffer getBuffer() { return pixels; }
                    }};
                }
            };
        }
    }
}
