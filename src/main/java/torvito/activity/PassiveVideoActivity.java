/*
 * Runs a landscape loop of rewarded video ads. loadVideoAd checks the watch allowance kept in
 * preferences, then loads MoPub or Fyber video through Ad; when neither applies it falls back to
 * another video path or a retry dialog. A loaded ad lowers the allowance and is shown. When it
 * closes, a broadcast goes out, a notify alarm is set and the next ad loads after videoDelay. When
 * the allowance runs out, a reset alarm is set through ResetVideoReceiver. Pausing drops the delay
 * timer, resuming restarts it at full length, and the destroyed flag disables it.
 */
package torvito.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.common.Ad;
import torvito.core.Analytics;
import torvito.core.Logger;
import torvito.receiver.ResetVideoReceiver;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.moo.cash.athena.R;
import com.mopub.common.MoPub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import moo.locker.util.ResourcesUtil;

public class PassiveVideoActivity extends AppCompatActivity implements Ad.RewardedVideoAdListener, View.OnClickListener {

  @Override public void onBackPressed() {
    super.onBackPressed();
    // MoPub is told about the back press after the activity has handled it.
    MoPub.onBackPressed(this);
  }

  @Override public void onClick(View view) {
    if (view.getId() == R.id.stop_button) {
      finish();
    }
  }

  /**
   * Seconds from scheduling until both the reset and the notify alarm fire. Public and static, so
   * it applies to every instance.
   */
  public static int resetInterval = 86400; // 24h default
  private AlertDialog dialog;
  private View container;
  private boolean destroyed;
  private NoticeResponse notice;
  private ProfileResponse profile;
  private SharedPreferencesUtil prefs;
  private AlarmManager alarmManager;

  private PendingIntent notifyPendingIntent;
  private PendingIntent resetPendingIntent;
  private Handler handler;
  /**
   * Milliseconds between the end of one ad and the next load. Each loadVideoAd replaces it with
   * the notice's passive_video_interval, and recreation sets it to 2000.
   */
  private int videoDelay = 10 * 1000; // default is 10s
  /**
   * True while a delayed load is waiting, so onResume knows to repost it after onPause removed it.
   */
  private boolean delayPending;
  /**
   * Names of the networks still allowed to load; a network that fails is removed.
   */
  private ArrayList<String> adNetworks = new ArrayList<>();

  private Runnable delayedTask = new Runnable() {
    @Override public void run() {
      // A callback that was already queued when the activity was destroyed must not start another
      // load.
      if(destroyed) return;
      delayPending = false;
      Logger.debug("Passive video delay");
      loadVideoAd();
    }
  };

  private void startDelayTimer() {
    // delayed start play video ad
    handler = new Handler();
    delayPending = true;
    handler.postDelayed(delayedTask, videoDelay);
  }

  private void scheduleReset() {
    Intent alarmIntent = new Intent(this, ResetVideoReceiver.class);
    alarmIntent.putExtra("video_notified", false);
    // Uses the same receiver as scheduleNotify but its own request code, so the cancel below
    // clears only an earlier reset alarm.
    resetPendingIntent = PendingIntent.getBroadcast(this, 333333, alarmIntent,
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    // Holds the epoch second of the pending reset, or 0 when none is set. A nonzero value means
    // nothing is rescheduled, and this method never sets it back to 0.
    int setReset = prefs.getInt("video_set_reset_time", 0);
    if (setReset == 0) {
      // before set, clear old alarm if exist
      if (alarmManager == null) alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
      // Cancelling with a PendingIntent of the same request code and intent removes any earlier
      // reset alarm before a new one is set.
      alarmManager.cancel(resetPendingIntent);

      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(System.currentTimeMillis());
      // Example: with the default interval the alarm fires 86400 seconds (24 hours) from now, and
      // that time in seconds is what gets stored.
      calendar.add(Calendar.SECOND, resetInterval);
      Long current = calendar.getTimeInMillis() / 1000;
      prefs.putInt2("video_set_reset_time", current.intValue());
      resetPendingIntent =
          PendingIntent.getBroadcast(PassiveVideoActivity.this, 333333, alarmIntent,
                  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE : 0);
      // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
      alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), resetPendingIntent);
      Logger.debug("ResetVideo:active:" + calendar.getTimeInMillis());
    }
  }

  private void scheduleNotify() {
    Intent alarmIntent = new Intent(this, ResetVideoReceiver.class);
    alarmIntent.putExtra("video_notified", true);
    notifyPendingIntent = PendingIntent.getBroadcast(PassiveVideoActivity.this, 333334, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    if (alarmManager == null) alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    Calendar calendar = Calendar.getInstance(); //set start time
    calendar.setTimeInMillis(System.currentTimeMillis());
    // Setting an alarm with the same PendingIntent replaces the earlier notify alarm, so each
    // closed ad pushes the notification resetInterval seconds further out.
    calendar.add(Calendar.SECOND, resetInterval);
    // alarm that triggers the notification
    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), notifyPendingIntent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Analytics.setCurrentScreen(this, "PassiveVideoActivity");
    setContentView(R.layout.activity_passive_video);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    // remove window background
    getWindow().setBackgroundDrawable(null);
    // Initialised before the tip strings below are read through it.
    ResourcesUtil.init(getApplicationContext());
    tips = new String[]{ResourcesUtil.getString(R.string.video_tips_1),
        ResourcesUtil.getString(R.string.video_tips_2),
        ResourcesUtil.getString(R.string.video_tips_3)};
    container = findViewById(R.id.container);
    stopButton = findViewById(R.id.stop_button);
    titleText = findViewById(R.id.title_text);
    notice = NoticeBackend.getCachedNotice();
    profile = ProfileBackend.loadProfile();
    prefs = new SharedPreferencesUtil(PassiveVideoActivity.this);
    if (notice != null &&
        notice.adcolony_video != null &&
        notice.adcolony_video.enable)
      adNetworks.add("adcolonyAd");

    // MoPub is initialised and listed only when a profile exists and the notice enables its video;
    // loadVideoAd's MoPub branch depends on that list entry.
    if (profile != null && notice != null && notice.mopub_video != null && notice.mopub_video.enable) {
      MoPub.onCreate(this);
      adNetworks.add("mopubAd");
    }

    // A fresh start loads at once. A recreated activity waits 2 seconds, and videoDelay is set to
    // match so that an onResume repost keeps the same wait.
    if (savedInstanceState == null) {
      loadVideoAd();
    } else {
      handler = new Handler();
      delayPending = true;
      videoDelay = 2000;
      handler.postDelayed(delayedTask, 2000);
    }
  }

  private void loadVideoAd() {
    // Without a cached notice nothing loads and no fallback is shown.
    if (notice == null) return;
    // Example: an interval of 30 gives a 30000 ms wait before the next ad.
    videoDelay = notice.video.passive_video_interval * 1000;
    boolean adAvailable = false;
    // The allowance applies only when video is enabled with a positive limit. The stored count
    // defaults to the full limit: with limit 5 it reads 5 and drops by one per shown ad. At 0 the
    // reset is scheduled and the fallback is shown instead.
    if (notice.video.enable && notice.video.limit > 0) {
      int videoLimit = prefs.getInt("viedo_watched_left", notice.video.limit);
      if (videoLimit <= 0) {
        // video limit reached: schedule the reset and fall back
        scheduleReset();
        if (!isFinishing()) {
          if (container != null) container.setVisibility(View.GONE);
          showFallbackAd();
        }

        return;
      }
    }
    // PRIORITY: mopub, fyber
    if (notice.mopub_video != null && notice.mopub_video.enable && adNetworks.contains("mopubAd")) {
      Logger.debug("init mopub video");
      Ad.loadMopubVideo(PassiveVideoActivity.this, notice.mopub_video, this);
      adAvailable = true;
    } else if (notice.fyber_video != null && notice.fyber_video.enable && adNetworks.contains("fyberAd")) {
      Logger.debug("init fyber video");
      Ad.loadFyberVideo(PassiveVideoActivity.this, notice.fyber_video, this);
      adAvailable = true;
    }

    // Neither network qualified, so the fallback runs right away.
    if(!adAvailable) {
      showFallbackAd();
    }
  }

  private void showFallbackAd() {
    // Needs notice to be non-null; every path here starts from a loadVideoAd call that passed its
    // null check.
    if (!notice.is_police) {
      Utils.openVideo(PassiveVideoActivity.this, notice, false, 0, null);
    } else {
      showNoVideoDialog();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    MoPub.onDestroy(this);

    Ad.cancel();

    destroyed = true;
    if (handler != null && delayedTask != null) {
      handler.removeCallbacks(delayedTask);
    }

    if (dialog != null) {
      dialog.dismiss();
    }

    // Portrait is restored only when the screen is leaving for good, not when it is recreated.
    if (isFinishing()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    MoPub.onPause(this);

    stopButton.setOnClickListener(null);
    // The delayed load is removed but delayPending stays true, so onResume reposts it with the
    // full videoDelay. Example: a 30 s wait paused after 20 s then waits another 30 s.
    if (handler != null) {
      handler.removeCallbacks(delayedTask);
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    MoPub.onRestart(this);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MoPub.onResume(this);

    stopButton.setOnClickListener(this);
    if (delayPending && handler != null) {
      handler.removeCallbacks(delayedTask);
      handler.postDelayed(delayedTask, videoDelay);
    }
    // Each resume shows one of the three tips at random.
    if(titleText != null && tips.length > 0){
      titleText.setText(tips[new Random().nextInt(tips.length)]);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    MoPub.onStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    MoPub.onStop(this);
  }

  @Override
  public void onRewardedVideoLoaded() {
    recordVideoWatched();
  }

  /**
   * Announces the watched video locally, then starts the wait before the next ad on the main
   * thread.
   */
  @Override public void onRewardedVideoClosed2() {
    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("play_video_watched_receiver"));
    scheduleNotify();

    runOnUiThread(this::startDelayTimer);
  }

  @Override public void onRewardedVideoFailed(String error, String type) {
    // Example: with [adcolonyAd, mopubAd], a failure typed mopubAd leaves [adcolonyAd]. The list
    // is not empty, so loadVideoAd runs again; with mopubAd gone neither branch matches and the
    // fallback is shown.
    adNetworks.remove(type);
    if(Ad.isRewardedVideoAvailable() || !adNetworks.isEmpty()){
      loadVideoAd();
    } else {
      showFallbackAd();
    }
  }

  private void recordVideoWatched() {
    // The allowance is lowered before the ad is shown, e.g. 3 left becomes 2; a missing stored
    // value starts from notice.video.limit.
    if(Ad.isRewardedVideoAvailable()) {
      if (prefs == null) prefs = new SharedPreferencesUtil(PassiveVideoActivity.this);
      int videoLimit = prefs.getInt("viedo_watched_left", notice.video.limit);
      prefs.putInt2("viedo_watched_left", videoLimit - 1);
      Ad.showMopubVideo(PassiveVideoActivity.this);
    } else {
      showFallbackAd();
    }
  }

  public void showNoVideoDialog() {
    if (isFinishing()) return;

    // Reads as dialog == null || (not showing and not finishing), so only one dialog is on screen
    // at a time.
    if (dialog == null || !dialog.isShowing() && !isFinishing()) {
      // Not cancelable, so OK, which closes the screen, is the only way out.
      dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog)).setCancelable(false)
          .setMessage(R.string.no_video_retry)
          .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
            onNoVideoDialogOk(dialogInterface, which);
          })
          .show();
    }
  }

  private void onNoVideoDialogOk(DialogInterface dialog, int which) {
    finish();
  }

  @Override public AssetManager getAssets() {
    return getResources().getAssets();
  }

  /**
   * Bound in onCreate; while the screen is resumed it finishes the screen through onClick.
   */
  private Button stopButton;
  private TextView titleText;
  /**
   * Filled in onCreate with three strings and read on each resume.
   */
  private String[] tips;
}
