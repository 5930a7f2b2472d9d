package torvito.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import torvito.core.Http;
import torvito.core.Logger;

/**
 * Registers an offer click with its tracker: sends a HEAD request to the "tracking_url" extra,
 * following the redirects, off the main thread, and stops once every request is done.
 */
public class HeadRequestService extends Service {

    private int running;
    private int lastStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String trackingUrl = intent != null ? intent.getStringExtra("tracking_url") : null;
        synchronized (this) {
            running++;
            lastStartId = startId;
        }
        if (trackingUrl == null || trackingUrl.isEmpty()) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        new Thread(() -> {
            sendHead(trackingUrl);
            stopIfIdle();
        }).start();
        return START_NOT_STICKY;
    }

    private synchronized void stopIfIdle() {
        if (running > 0) {
            running--;
        }
        if (running == 0) {
            // Only the newest start id stops the service.
            stopSelf(lastStartId);
        }
    }

    private static void sendHead(String trackingUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(trackingUrl).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", Http.getUserAgent());
            Logger.debug("HeadRequestService " + connection.getResponseCode() + " " + trackingUrl);
        } catch (IOException e) {
            Logger.debug("HeadRequestService failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
