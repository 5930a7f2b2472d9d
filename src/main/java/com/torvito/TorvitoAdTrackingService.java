/*
 * Started service that reports an app install to a tracking endpoint, once per start command.
 * onStartCommand reads the cookie, app key, app hash, extra data and debug flag from the intent
 * extras and picks the test or production URL. It then asks AdUtils to load, and the onload
 * callback calls onInstall. onInstall POSTs the device fields plus the extra data on an AsyncTask
 * and reports the outcome to the static Listener. When the task finishes, it stops the service for
 * the recorded start id.
 */
package com.torvito;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.torvito.info.AdUtils;
import com.torvito.info.DeviceInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class TorvitoAdTrackingService
  extends Service
{
  private static final boolean IS_TEST = false;
  private static final String TAG = "AdSdk";
  private static final String TRACK_KEY = "TORVITO_INSTALLED";
  /**
   * Static, so one listener set through setServiceListener serves every instance. It must be set
   * before a request completes to hear that request's result.
   */
  private static Listener mListener;
  /**
   * Static and rewritten on each onStartCommand, so the latest start decides which endpoint the
   * POST uses.
   */
  private static String mTrackUrl = "https://www.adserver.example/track_install/?os=android";
  private StringBuilder logger;
  private String mAppHash;
  private String mAppKey;
  private String mCookie;
  private String mExtraData;
  private boolean mIsDebug;
  /**
   * Passed to stopSelf, which stops the service only if no newer start command has arrived since.
   */
  private int mStartId;

  private void onInstall()
  {
    new AsyncTask<String, String, String>()
    {
      @Override
      protected String doInBackground(String... params)
      {
        HttpURLConnection connection = null;
        try
        {
          connection = (HttpURLConnection) new URL(TorvitoAdTrackingService.mTrackUrl).openConnection();
          connection.setUseCaches(false);
          // Header values come from intent extras, so a missing extra leaves that header value
          // null.
          connection.setRequestProperty("Cookie", TorvitoAdTrackingService.this.mCookie);
          connection.setRequestProperty("App-Key", TorvitoAdTrackingService.this.mAppKey);
          connection.setRequestProperty("App-Hash", TorvitoAdTrackingService.this.mAppHash);
          // Only the connect timeout is set; reads use the default timeout.
          connection.setConnectTimeout(10000);
          connection.setDoOutput(true);
          connection.setRequestMethod("POST");
          OutputStream outputStream = connection.getOutputStream();
          BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
          DeviceInfo deviceInfo = AdUtils.getDeviceInfo();
          StringBuilder builder = new StringBuilder();
          // Fields are joined with '&' only between entries. For example, ["a=1","b=2"] gives
          // "a=1&b=2", and the body becomes "a=1&b=2&" plus the extra data. Java string
          // concatenation turns a null extra into the text "null".
          String[] fields = deviceInfo.toArray("track");
          if (fields != null)
          {
            int count = 0;
            for (String field : fields)
            {
              // fields are joined with '&', none before the first one
              if (count++ > 0)
                builder.append("&");
              builder.append(field);
            }
          }
          String body = builder.toString() + "&" + TorvitoAdTrackingService.this.mExtraData;
          Log.d(TAG, "isDebug:" + TorvitoAdTrackingService.this.mIsDebug);
          // In debug mode, the URL and field list are logged and the full body is appended to
          // log.file.
          if (TorvitoAdTrackingService.this.mIsDebug)
          {
            Log.d(TAG, "url:" + TorvitoAdTrackingService.mTrackUrl);
            Log.d(TAG, builder.toString());
            TorvitoAdTrackingService.this.appendLog(body);
          }
          writer.write(body);
          writer.flush();
          writer.close();
          outputStream.close();
          // getOutputStream has already opened the connection, so this connect call has no further
          // effect.
          connection.connect();
          // Only 200 counts as success. The response is read with line breaks dropped, so lines
          // "ok" and "1" become "ok1".
          if (connection.getResponseCode() == 200)
          {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
              response.append(line);
            if (TorvitoAdTrackingService.mListener != null)
              TorvitoAdTrackingService.mListener.onTorvitoComplete("Referral success:" + response.toString());
          }
          else if (TorvitoAdTrackingService.mListener != null)
          {
            TorvitoAdTrackingService.mListener.onTorvitoError("Connection problem:" + connection.getResponseCode());
          }
        }
        catch (Exception e)
        {
          // Any failure goes to onTorvitoError with the exception message, which may be null.
          e.printStackTrace();
          if (TorvitoAdTrackingService.mListener != null)
            TorvitoAdTrackingService.mListener.onTorvitoError(e.getMessage());
        }
        finally
        {
          if (connection != null)
            connection.disconnect();
        }
        // The result is unused. onPostExecute stops the service whether the request succeeded or
        // failed.
        return null;
      }

      @Override
      public void onPostExecute(String result)
      {
        TorvitoAdTrackingService.this.close();
      }
    }
    .execute(new String[0]);
  }

  public void appendLog(String text)
  {
    // Opening the writer in append mode adds each body on its own line, after any earlier ones in
    // the app's files directory.
    File logFile = new File(getFilesDir(), "log.file");
    if (!logFile.exists())
    {
      try
      {
        logFile.createNewFile();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    try
    {
      BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true));
      writer.append(text);
      writer.newLine();
      writer.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public static void setServiceListener(Listener listener)
  {
    TorvitoAdTrackingService.mListener = listener;
  }

  public void close()
  {
    stopSelf(this.mStartId);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    this.mStartId = startId;
    // Reads extras with no null check, so the intent must be non-null.
    this.mExtraData = intent.getStringExtra("moolocker_data");
    this.mCookie = intent.getStringExtra("moolocker_cookie");
    this.mAppHash = intent.getStringExtra("moolocker_app_hash");
    this.mAppKey = intent.getStringExtra("moolocker_app_key");
    boolean isDebug = intent.getBooleanExtra("moolocker_debug", false);
    this.mIsDebug = isDebug;
    if (isDebug)
      mTrackUrl = "https://www.adtest.example/ads/?act=track_install&os=android";
    else
      mTrackUrl = "https://www.adserver.example/track_install/?os=android";
    // The POST is deferred to this AdUtils onload callback, which runs onInstall.
    new AdUtils()
    {
      @Override
      public void onload()
      {
        TorvitoAdTrackingService.this.onInstall();
      }
    }
    .request(this);
    return 3;
  }

  /**
   * Both callbacks are called from doInBackground, so they run on the AsyncTask worker thread, not
   * the main thread.
   */
  public static abstract interface Listener
  {
    public abstract void onTorvitoComplete(String message);

    public abstract void onTorvitoError(String message);
  }
}
