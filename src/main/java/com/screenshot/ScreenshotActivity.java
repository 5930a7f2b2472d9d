package com.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synevik.library.zl1;

/**
 * Asks for the screen capture consent, then starts ScreenshotService with the flow's extras, the consent's data and
 * its result as "screenshot_result_code" (and, in notification mode, ScreenshotShotterService). A refusal ends the
 * flow with an unsuccessful "screenshot_respond_receiver".
 */
public class ScreenshotActivity extends Activity {
    private static final int REQUEST_SCREEN_CAPTURE = 1001;

    /** Implemented by the service that shows the floating button. */
    public interface HideCallbacks {
        void cancelHideCallbacks();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            Intent service = new Intent(this, ScreenshotService.class);
            if (getIntent().getExtras() != null) {
                service.putExtras(getIntent().getExtras());
            }
            service.putExtras(data);
            service.putExtra("screenshot_result_code", resultCode);
            startService(service);
            if (zl1.n(this)) {
                Intent notification = new Intent(this, ScreenshotShotterService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(notification);
                } else {
                    startService(notification);
                }
            }
        } else {
            Intent intent = new Intent("screenshot_respond_receiver");
            intent.putExtra("screenshot_success_receiver", false);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        finish();
    }
}
