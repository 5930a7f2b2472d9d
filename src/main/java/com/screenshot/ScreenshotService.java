/*
 * Shows a draggable floating button over other apps and, when screen capture consent arrives,
 * saves one screen capture to a file. onStartCommand stores the start extras (file name, gig
 * links, comma-separated package list, opened app, consent result) that every later step reads,
 * and registers the receiver for the notification click action. A tap on the button, or that
 * notification click, finds the most recently used app through usage stats and either reports
 * success or shows an overlay error dialog. Success sends a local broadcast, opens the profile
 * activity with the gig links and stops the service. g21 events arrive over EventBus and trigger
 * the capture. A long press reveals a remove target; dropping the button on it broadcasts a
 * failure and stops the service.
 */
package com.screenshot;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synevik.library.g21;
import com.synevik.library.zl1;

import common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import moo.locker.core.Logger;
import moo.locker.util.ResourcesUtil;
import moo.locker.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Bound to nothing: it works only through start intents, its own touch listener, the notification
 * click receiver and EventBus events.
 */
public class ScreenshotService extends Service implements View.OnTouchListener, ScreenshotActivity.HideCallbacks {

    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Same action string that ScreenshotShotterService puts in its notification's PendingIntent,
     * so one notification click reaches screenshotReceiver here and stopReceiver there.
     */
    private static String notificationClickAction = "notification.screenshot.onclick";
    public static String successReceiverAction = "screenshot.success.receiver";
    /**
     * All five are set only from onStartCommand extras and stay null until a start intent carries
     * them; topMostApp holds comma-separated package ids.
     */
    private String fileName, gigLink, gigFilterLink, topMostApp, openedApp;
    /**
     * resultCode and resultIntent hold the screen capture consent passed in the start intent;
     * onEvent consumes them once.
     */
    private int resultCode;
    private Intent resultIntent;

    private View fabView;
    private boolean fabAdded;
    private WindowManager windowManager;
    private WindowManager.LayoutParams fabParams;

    private Point screenSize = new Point();
    /**
     * Set by snapToEdge to record which side the button last snapped to.
     */
    private boolean fabOnLeft = true;

    private ImageView removeIcon;
    private View removeView;
    private WindowManager.LayoutParams removeParams;

    /**
     * Raw touch position and button window position at ACTION_DOWN; ACTION_MOVE and ACTION_UP
     * measure offsets from them.
     */
    private int touchStartX, touchStartY, viewStartX, viewStartY;
    /**
     * Set in onDestroy; animator callbacks and onEvent check it so they never update windows that
     * have already been removed.
     */
    private boolean destroyed;
    /**
     * True from onCreate until onDestroy.
     */
    private static boolean serviceRunning;

    /**
     * Handles the notification click: after 1.5 s it reports success directly when zl1.n is true,
     * otherwise it runs the same foreground app check as a tap on the button.
     */
    private final BroadcastReceiver screenshotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (zl1.n(getApplicationContext())) {
                        showScreenshotSuccess();
                    } else {
                        handleOpenedApp();
                    }
                }
            }, 1500);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceRunning = true;
        ResourcesUtil.init(getApplicationContext());
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The overlay button and remove target exist only when zl1.n is false; fabAdded records
        // that they were added.
        if (!zl1.n(getApplicationContext())) {
            windowManager.getDefaultDisplay().getSize(screenSize);

            LayoutInflater inflater = LayoutInflater.from(this);
            fabView = inflater.inflate(R.layout.layout_fab_screenshot, null);
            // A 52dp square; FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and
            // FLAG_NOT_TOUCH_MODAL lets touches outside the button pass through to it.
            fabParams = new WindowManager.LayoutParams(
                    Utils.dpToPx(52),
                    Utils.dpToPx(52),
                    Utils.getLockscreenWindowFlag(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT
            );
            fabParams.gravity = Gravity.TOP | Gravity.START;
            // Starts near the bottom-right corner: at density 2 on a 1080×1920 screen, x = 1080 −
            // 64 − 60 = 956 and y = 1920 − 64 − 100 = 1756.
            fabParams.x = screenSize.x - Utils.dpToPx(32) - Utils.dpToPx(30);
            fabParams.y = screenSize.y - Utils.dpToPx(32) - Utils.dpToPx(50);
            windowManager.addView(fabView, fabParams);
            fabView.setOnTouchListener(this);

            //para remove
            LayoutInflater inflaterRemove = LayoutInflater.from(this);
            removeView = inflaterRemove.inflate(R.layout.layout_fab_remove, null);
            // FLAG_LAYOUT_NO_LIMITS lets this window sit below the bottom edge, where
            // animateToDefaultPosition starts it and animateHide sends it.
            removeParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Utils.getLockscreenWindowFlag(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT
            );
            removeParams.gravity = Gravity.TOP | Gravity.START;
            // Kept hidden until a long press makes it visible.
            removeView.setVisibility(View.GONE);
            removeIcon = removeView.findViewById(R.id.btn_remove_floating_view);
            windowManager.addView(removeView, removeParams);

            fabAdded = true;
        }

        // Registers onEvent for g21 events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns true when topPackageId is one of the activities that can open url through
     * ACTION_VIEW, or equals an entry of topMostApp; for example, topMostApp "a.b,c.d" with
     * topPackageId "c.d" gives true. Any exception, such as a null topPackageId, gives false.
     */
    public boolean isUrlHandledBy(Context context, String url, String topPackageId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            Logger.e("topMostPackage:" + topPackageId);

            for (ResolveInfo info : activities) {
                Logger.e("info.activityInfo.packageName:" + info.activityInfo.packageName);
                if (topPackageId.equals(info.activityInfo.packageName)) {
                    return true;
                }
            }

            if (topMostApp != null) {
                // Writes the trimmed value back to the field, so later splits see it trimmed too.
                topMostApp = topMostApp.trim();
                String[] packageIds = topMostApp.split(",");
                for (String packageId : packageIds) {
                    Logger.e("packageId:" + packageId);
                    if (packageId.equals(topPackageId)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The flow's answer, passed on by zl1. Success takes the screenshot through the screen capture consent this
     * service was started with, and saves it as zl1's file for fileName; anything else ends the service.
     */
    @Subscribe
    public void onEvent(g21 event) {
        // Any unsuccessful answer stops the service, even when consent was never stored.
        if (!event.success) {
            stopSelf();
            return;
        }
        // Without stored consent, or after onDestroy, there is nothing to capture with.
        if (resultIntent == null || destroyed) {
            return;
        }
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        final MediaProjection projection = projectionManager.getMediaProjection(resultCode, resultIntent);
        resultIntent = null;   // one consent, one capture: a tap's second answer (ScreenshotShotterService's) takes none
        if (projection == null) {
            return;
        }
        // Hides the button so it does not appear in the captured frame; the listener shows it
        // again after saving.
        if (fabAdded) {
            fabView.setVisibility(View.INVISIBLE);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // RGBA_8888 matches the ARGB_8888 bitmap's 4 bytes per pixel, so the buffer copies
        // straight in.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // A one-element array lets the listener, created before the display exists, still release
        // it.
        final VirtualDisplay[] display = new VirtualDisplay[1];
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                // Rows may be padded beyond the width: the bitmap takes the padding, then is cropped to the screen.
                Image.Plane plane = image.getPlanes()[0];
                // For example, a row stride of 4352 bytes with a pixel stride of 4 gives 1088
                // pixels; the bitmap is 1088 wide and later cropped to 1080.
                int rowWidth = plane.getRowStride() / plane.getPixelStride();
                Bitmap bitmap = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(plane.getBuffer());
                image.close();
                // Everything is torn down after the first non-null frame, so each consent yields
                // exactly one saved file.
                imageReader.setOnImageAvailableListener(null, null);
                display[0].release();
                projection.stop();
                imageReader.close();
                saveScreenshot(Bitmap.createBitmap(bitmap, 0, 0, width, height));
                if (fabAdded) {
                    fabView.setVisibility(View.VISIBLE);
                }
            }
        }, new Handler());
        // Created last, after the listener is in place; frames mirrored into the reader's surface
        // then invoke that listener.
        display[0] = projection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
    }

    /**
     * zl1.u().m maps fileName to the output path; a null path saves nothing. PNG ignores the
     * quality value of 100, as the format is lossless.
     */
    private void saveScreenshot(Bitmap bitmap) {
        String path = zl1.u().m(fileName);
        if (path == null) {
            return;
        }
        File file = new File(path);
        // Creates any missing parent directories; FileOutputStream would fail without them.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write is only logged; nothing is reported back to the flow.
            Logger.e("screenshot not saved: " + e);
        }
    }


    /**
     * Each extra overwrites its field only when present, so a later start without it keeps the
     * earlier value.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra("file_name")) {
                fileName = intent.getStringExtra("file_name");
            }
            if (intent.hasExtra("gig_link")) {
                gigLink = intent.getStringExtra("gig_link");
            }
            if (intent.hasExtra("gig_filter_link")) {
                gigFilterLink = intent.getStringExtra("gig_filter_link");
            }
            if (intent.hasExtra("top_most_app")) {
                topMostApp = intent.getStringExtra("top_most_app");
            }
            if (intent.hasExtra("opened_app")) {
                openedApp = intent.getStringExtra("opened_app");
            }

            if (intent.hasExtra("screenshot_result_code")) {
                resultCode = intent.getIntExtra("screenshot_result_code", 0);
                // The whole start intent is kept as the consent data handed to getMediaProjection
                // in onEvent.
                resultIntent = intent;
            }
        }
        // androidx core 1.6 has no ContextCompat.registerReceiver: the framework call it makes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenshotReceiver, new IntentFilter(notificationClickAction), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenshotReceiver, new IntentFilter(notificationClickAction));
        }
        // START_NOT_STICKY: after the process is killed the service is not restarted, since the
        // stored extras would be gone.
        return START_NOT_STICKY;
    }

    /**
     * Requires both that the usage stats app op is allowed and that a query over the last
     * 1,000,000 ms (about 16.7 minutes) returns entries; an empty result counts as no permission.
     */
    public static boolean hasUsageStatsPermission(@NonNull Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) {
            return false;
        }

        int mode = appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(),
                context.getPackageName()
        );
        if (mode != AppOpsManager.MODE_ALLOWED) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        List<UsageStats> stats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, currentTime - 1000000, currentTime
        );

        return stats != null && !stats.isEmpty();
    }

    /**
     * Touch-gesture state shared by onTouch, the long-press runnable and the animations.
     */
    long touchDownTime = 0;
    long clickTime = 0;
    boolean longPressed = false;
    boolean overRemove = false;
    /**
     * Despite the names, fabWidth and fabHeight hold the remove icon's normal size, read at
     * ACTION_DOWN and restored on ACTION_UP.
     */
    int fabWidth = 0;
    int fabHeight = 0;
    Handler longPressHandler = new Handler();
    /**
     * Runs 500 ms after ACTION_DOWN unless ACTION_UP removes it first; it turns on drag-to-remove
     * mode and slides the remove target up into view.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            removeView.setVisibility(View.VISIBLE);
            animateToDefaultPosition();
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The window's own layout params; edits here only take effect through updateViewLayout.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) fabView.getLayoutParams();
        int        x = (int) event.getRawX();
        int        y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                longPressHandler.postDelayed(longPressRunnable, 500);
                // Captured while the icon is unscaled, since ACTION_UP always restores it; the hit
                // zone and 1.5× scaling below are based on this size.
                fabWidth = removeIcon.getLayoutParams().width;
                fabHeight = removeIcon.getLayoutParams().height;
                touchStartX = x;
                touchStartY = y;
                viewStartX = params.x;
                viewStartY = params.y; // Keep save the original position of the fab view
                break;
            case MotionEvent.ACTION_MOVE:
                // Calculate the X and Y coordinates of the view.
                int offsetX = x - touchStartX;
                int offsetY = y - touchStartY;
                // The button follows the finger by the distance moved since ACTION_DOWN.
                int newFabX = viewStartX + offsetX;
                int newFabY = viewStartY + offsetY;
                if (longPressed) {
                    // The remove zone spans three icon widths either side of the screen centre and
                    // the bottom three icon heights; with a 1080×1920 screen and a 150px icon, x
                    // 390–690 and y ≥ 1470.
                    if ((x >= (screenSize.x / 2 - (int) (fabWidth * 3)) &&
                            x <= (screenSize.x / 2 + (int) (fabWidth * 3)))
                            &&
                            (y >= (screenSize.y - (int) (fabHeight * 3)))) {

                        overRemove = true;
                        int newRemoveX = (int) ((screenSize.x - (fabHeight * 1.5)) / 2);
                        // At density 2 with a 150px icon: 1920 − (50 + 100/2 + 225) = 1595.
                        int newRemoveY = (int) (screenSize.y - ((getStatusBarHeight() + Utils.dpToPx(50) / 2) + (fabWidth * 1.5)));

                        // Scales the icon by 1.5 only on entering the zone; while it is enlarged
                        // the height no longer equals fabHeight, so repeated moves skip this.
                        if (removeIcon.getLayoutParams().height == fabHeight) {
                            removeIcon.getLayoutParams().height = (int) (fabHeight * 1.5);
                            removeIcon.getLayoutParams().width = (int) (fabWidth * 1.5);
                            removeParams.x = newRemoveX;
                            removeParams.y = newRemoveY;
                            windowManager.updateViewLayout(removeView, removeParams);
                        }

                        // Centres the button on the remove target, and the break skips the
                        // finger-following update below so it stays pinned there.
                        params.x = newRemoveX + Math.abs(removeView.getWidth() - fabView.getWidth()) / 2;
                        params.y = newRemoveY + Math.abs(removeView.getHeight() - fabView.getHeight()) / 2;
                        windowManager.updateViewLayout(fabView, params);
                        break;
                    } else {
                        // Leaving the zone restores the icon size and recentres the remove target
                        // horizontally.
                        overRemove = false;
                        removeIcon.getLayoutParams().height = fabHeight;
                        removeIcon.getLayoutParams().width = fabWidth;

                        removeParams.x = (screenSize.x - removeView.getWidth()) / 2;
                        removeParams.y = (int) (screenSize.y - ((getStatusBarHeight() + Utils.dpToPx(50) / 2) + (fabWidth * 1.5)));

                        windowManager.updateViewLayout(removeView, removeParams);
                    }
                }

                params.x = newFabX;
                params.y = newFabY;
                windowManager.updateViewLayout(fabView, params);
                break;
            case MotionEvent.ACTION_UP:
                longPressed = false;
                removeIcon.getLayoutParams().height = fabHeight;
                removeIcon.getLayoutParams().width = fabWidth;

                // Cancels a long press that has not fired yet, so a quick tap never shows the
                // remove target.
                longPressHandler.removeCallbacks(longPressRunnable);

                // Dropped on the remove target: animateHide(true) broadcasts the failure and stops
                // the service once the slide ends.
                if (overRemove) {
                    animateHide(true);
                    overRemove = false;
                } else {

                    offsetX = x - touchStartX;
                    offsetY = y - touchStartY;

                    // A tap means less than 10px of movement on each axis and under 600 ms between
                    // down and up.
                    if (Math.abs(offsetX) < 10 && Math.abs(offsetY) < 10) {
                        clickTime = System.currentTimeMillis();
                        if (clickTime - touchDownTime < 600) {
                            handleOpenedApp();
                        }
                    }

                    // Clamps the vertical position to the screen; at 1920px high with a 104px
                    // button and a 50px status bar, the largest y is 1920 − 154 = 1766.
                    int posY = offsetY + viewStartY;

                    int statusBarHeight = getStatusBarHeight();
                    if (posY < 0) {
                        posY = 0;
                    } else if (posY + statusBarHeight + fabView.getHeight() > screenSize.y) {
                        posY = screenSize.y - (fabView.getHeight() + statusBarHeight);
                    }
                    params.y = posY; // Keep saving the y position of the fab view

                    overRemove = false;
                    // Passes the raw finger x, so the horizontal animation starts from the finger
                    // rather than the window's current x.
                    snapToEdge(x); // Sets the offset required so that the FAB is aligned with the nearest side
                    // With false it only slides the remove target back below the screen.
                    animateHide(false);
                }

                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    /**
     * Without usage access it only opens the usage access settings screen; with it, it picks the
     * app used most recently and decides between the error dialog and success.
     */
    private void handleOpenedApp() {
        if (hasUsageStatsPermission(getApplicationContext())) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long currentTime = System.currentTimeMillis();
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 1000000, currentTime);

            if (stats != null && !stats.isEmpty()) {
                // Keyed by last use time, so lastKey is the most recent app; the system package
                // "android" is skipped, and on equal timestamps the later entry replaces the
                // earlier one.
                SortedMap<Long, UsageStats> sortedMap = new TreeMap<>();
                for (UsageStats usageStats : stats) {
                    if (!usageStats.getPackageName().equals("android")) {
                        sortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                }

                // When no entries remain, neither the dialog nor success happens.
                if (!sortedMap.isEmpty()) {
                    String topPackageName = sortedMap.get(sortedMap.lastKey()).getPackageName();

                    final String defaultApp;
                    if (getApplicationContext() != null) {
                        // The first installed package from topMostApp, used as the dialog's launch
                        // target when openedApp is not a web URL.
                        defaultApp = installedTopMostApp();
                    } else {
                        defaultApp = null;
                    }

                    // The error dialog is shown only when openedApp is not a web URL that the
                    // foreground app can handle, and the foreground app is also not listed in
                    // topMostApp. Every other path reports success.
                    if (!URLUtil.isNetworkUrl(openedApp) || !isUrlHandledBy(getApplicationContext(), openedApp, topPackageName)) {
                        // isListedTopMostApp is reached only when topMostApp is non-null, which
                        // its split requires.
                        if (topMostApp == null || !isListedTopMostApp(topPackageName)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext(), R.style.Theme_AppCompat_Light_Dialog);
                            builder.setMessage(R.string.screenshot_error);
                            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the user to openedApp: a web URL opens in whatever
                                    // handles it; otherwise defaultApp is launched, and the store
                                    // page for the package id openedApp is the fallback when
                                    // defaultApp is null, is the Play Store package or has no
                                    // launch intent.
                                    if (URLUtil.isNetworkUrl(openedApp)) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(openedApp));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } else {
                                        if (defaultApp != null && !defaultApp.equals("com.android.vending")) {
                                            Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(defaultApp);
                                            if (intent != null) {
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            } else {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                browserIntent.setData(Uri.parse("market://details?id=" + openedApp));
                                                startActivity(browserIntent);
                                            }
                                        } else {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            browserIntent.setData(Uri.parse("market://details?id=" + openedApp));
                                            startActivity(browserIntent);
                                        }
                                    }
                                }
                            });
                            Dialog alertDialog = builder.create();

                            // A dialog built from a service context has no activity window, so it
                            // takes the overlay window type used for the button.
                            alertDialog.getWindow().setType(Utils.getLockscreenWindowFlag());
                            alertDialog.show();
                            // Returns so the success path below does not also run.
                            return;
                        }
                    }

                    showScreenshotSuccess();
                }
            }
        } else {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Checks entries in list order and returns the first installed one, trimmed; a null list or
     * none installed gives null.
     */
    private String installedTopMostApp() {
        if (topMostApp == null) {
            return null;
        }
        for (String packageId : topMostApp.split(",")) {
            if (Utils.isAppInstalled(getApplicationContext(), packageId.trim())) {
                return packageId.trim();
            }
        }
        return null;
    }

    /**
     * Entries are trimmed before comparing, so "a.b, c.d" matches "c.d".
     */
    private boolean isListedTopMostApp(String packageId) {
        for (String listed : topMostApp.split(",")) {
            if (listed.trim().equals(packageId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Overlay windows are removed only if onCreate added them, and fabAdded is cleared so they
        // are never removed twice.
        serviceRunning = false;
        super.onDestroy();
        destroyed = true;
        if (fabAdded) {
            windowManager.removeView(fabView);
            windowManager.removeView(removeView);
            fabAdded = false;
        }

        if (zl1.n(getApplicationContext())) {
            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Id 1 is the id ScreenshotShotterService passes to startForeground, so this
                // clears that notification.
                notificationManager.cancel(1);
            }
        }

        // Pairs with the registration in onStartCommand and the EventBus registration in onCreate.
        unregisterReceiver(screenshotReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * With close true it hides the button, broadcasts screenshot_respond_receiver with
     * screenshot_success_receiver set to false, and stops the service when the slide ends; with
     * false it only slides the remove target away.
     */
    private void animateHide(final boolean close) {
        if (!destroyed) {
            if (close) {
                fabView.setVisibility(View.GONE);

                Intent intent = new Intent("screenshot_respond_receiver");
                intent.putExtra("screenshot_success_receiver", false);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }

            // This local shadows the removeParams field; both are the remove view's layout params.
            final WindowManager.LayoutParams removeParams = (WindowManager.LayoutParams) removeView.getLayoutParams();

            windowManager.updateViewLayout(removeView, removeParams);

            // Just below the bottom edge: a 1920px screen and a 200px view give 2120.
            int endY = (int) (screenSize.y + removeView.getHeight());

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(removeParams.y, endY);

            // Add the update listener to the value animator.
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (!destroyed) {
                        // get the current value of the animation
                        Float updatedValue = (float) valueAnimator.getAnimatedValue();
                        WindowManager.LayoutParams removeParams = (WindowManager.LayoutParams) removeView.getLayoutParams();

                        removeParams.y = Math.round(updatedValue);

                        windowManager.updateViewLayout(removeView, removeParams);
                    }
                }
            });

            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Stopping here, after the 500 ms slide, lets the animation finish before
                    // onDestroy removes the windows.
                    if (close) {
                        stopService(new Intent(getApplicationContext(), ScreenshotService.class));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            valueAnimator.setDuration(500);
            valueAnimator.start();
        }
    }

    /**
     * Places the remove target centred just below the screen, then slides it up over 300 ms to the
     * same resting y that onTouch uses.
     */
    private void animateToDefaultPosition() {
        if (!destroyed) {
            int newRemoveX = (screenSize.x - removeView.getWidth()) / 2;
            int newRemoveY = (int) (screenSize.y - ((getStatusBarHeight() + Utils.dpToPx(50) / 2) + (fabWidth * 1.5)));

            final WindowManager.LayoutParams removeParams = (WindowManager.LayoutParams) removeView.getLayoutParams();
            removeParams.x = newRemoveX;
            removeParams.y = (int) (screenSize.y + removeView.getHeight());

            windowManager.updateViewLayout(removeView, removeParams);

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(removeParams.y, newRemoveY);

            // Add the update listener to the value animator.
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (!destroyed) {
                        // get the current value of the animation
                        Float updatedValue = (float) valueAnimator.getAnimatedValue();
                        WindowManager.LayoutParams removeParams = (WindowManager.LayoutParams) removeView.getLayoutParams();

                        removeParams.y = Math.round(updatedValue);

                        windowManager.updateViewLayout(removeView, removeParams);
                    }
                }
            });

            valueAnimator.setDuration(300);
            valueAnimator.start();
        }
    }

    /**
     * Splits at the screen midpoint: on a 1080px screen, x = 540 snaps left and 541 snaps right.
     */
    private void snapToEdge(int constraintX) {
        if (constraintX <= (screenSize.x / 2)) {
            fabOnLeft = true;
            animateToLeftEdge(constraintX);
        } else {
            fabOnLeft = false;
            animateToRightEdge(constraintX);
        }
    }

    /**
     * Animates the button's x from the release x to 0 over 300 ms.
     */
    private void animateToLeftEdge(int originX) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(originX, 0f);

        // Add the update listener to the value animator.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (!destroyed) {
                    // get the current value of the animation
                    Float updatedValue = (float) valueAnimator.getAnimatedValue();
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) fabView.getLayoutParams();

                    params.x = Math.round(updatedValue);

                    windowManager.updateViewLayout(fabView, params);
                }
            }
        });

        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * Animates the button's x from the release x to the screen width over 300 ms.
     */
    private void animateToRightEdge(int constraintX) {
        Float value1 = (float) constraintX;
        Float value2 = (float) screenSize.x;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(value1, value2);

        // Add the update listener to the value animator.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (!destroyed) {
                    // Get the current value of the animation
                    Float updatedValue = (float) valueAnimator.getAnimatedValue();
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) fabView.getLayoutParams();

                    params.x = Math.round(updatedValue);

                    windowManager.updateViewLayout(fabView, params);
                }
            }
        });

        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * For example, density 2.625 gives ceil(65.625) = 66px.
     */
    private int getStatusBarHeight() {
        // Status bar height approximated as 25dp
        return (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
    }

    /**
     * After a 1 s delay it opens ProfileActivity in this app's package on the gigs page with both
     * links, then stops this service.
     */
    private void openGigProfile() {
        Logger.e("mGigFilterUrl:" + gigFilterLink);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClassName(Utils.getAppId(getApplicationContext()), "torvito.activity.ProfileActivity");
                intent.putExtra("page", "gigs");
                intent.putExtra("filter_link", gigFilterLink);
                intent.putExtra("other_url", gigLink);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                stopService(new Intent(ScreenshotService.this, ScreenshotService.class));
            }
        }, 1000);
    }


    /**
     * Removes hideRunnable from handler when both have been set; otherwise it does nothing.
     */
    @Override
    public void cancelHideCallbacks() {
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    private Handler handler;
    private Runnable hideRunnable;

    /**
     * newFileName is ignored; the gig page always uses the stored links.
     */
    public void openGigPage(String newFileName) {
        openGigProfile();
    }

    /**
     * Sends screenshot_respond_receiver without the screenshot_success_receiver extra, which
     * animateHide sets to false on failure, then opens the gig page and shows a toast after 1 s.
     */
    private void showScreenshotSuccess() {
        //simple broadcast
        Intent intent = new Intent("screenshot_respond_receiver");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        openGigPage("");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScreenshotService.this, R.string.screenshot_success, Toast.LENGTH_SHORT).show();
            }
        }, 1000);
    }
}
