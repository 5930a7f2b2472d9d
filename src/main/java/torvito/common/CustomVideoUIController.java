/*
 * Runs the on-screen controls around an embedded video that must be watched for a minimum number
 * of seconds before coins are counted. initializeVideo copies a response into fields and either
 * loads the video's HTML at once or posts a ViewDelayRunnable. e() posts a DelayRunnable after the
 * pending delay, and the first PLAYING state with pendingResume set starts a CountDownRunnable
 * that ticks once per second until minWatchTime and then calls the Listener. setResponse queues
 * the next response, adds coins, and either continues the same video, starts the next one, or
 * waits for a skip. All timers share one main-looper Handler, and several steps clear every
 * message on it.
 */
package torvito.common;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import torvito.activity.EmbedDoubleVideoActivity;
import torvito.activity.EmbedVideoActivity;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.YoutubeGigsResponse;
import torvito.core.App;
import torvito.core.Logger;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.andexert.library.RippleView;
import com.synevik.library.tg;
import com.synevik.library.ud1;
import com.synevik.library.vd1;
import com.synevik.library.z42;
import com.moo.cash.athena.R;
import com.video.player.VideoPlayerView;

import java.util.Locale;

/**
 * Implements the click and switch callbacks itself and overrides b, h, e and l of tg, so all
 * player callbacks and button presses end up in the methods below.
 */
public class CustomVideoUIController extends tg implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private VideoPlayerView videoPlayer;
    private ImageButton volumeButton;
    private ImageButton pipButton;
    private ProgressBar skipLoading;
    private View progressBar;
    private View autoSkipContainer;
    private Button skipButton;
    private View skipCoinContainer;
    private TextView skipCoinText;
    private RoundCornerProgressBar skipProgress;
    private View skipRevealView;
    private Button stopButton;
    private SwitchCompat autoSkipSwitch;
    private View panel;
    private Button openButton;
    private View liveContainer;
    private TextView liveStatus;
    /**
     * True while the activity shows picture-in-picture; skip text, coin sizes and button
     * visibility all branch on it.
     */
    private boolean pipMode;
    /**
     * Set when the next vd1.PLAYING state must (re)post the countdown; cleared as soon as it does
     * so.
     */
    private boolean pendingResume;
    private RippleView skipContainer;
    private RippleView openContainer;

    private ImageView skipCoinImage;
    private RippleView volumeContainer;
    private RippleView pipContainer;
    /**
     * When true the skip and open controls stay hidden, and errors end with onNoVideo instead of
     * an error report.
     */
    private boolean skipDisabled;
    /**
     * True when the current response carries non-empty video_html; only then is the error timer
     * armed, and onResume reposts the countdown only when it is false.
     */
    private boolean hasVideoHtml;

    /**
     * Toggles both the enabled state and the visibility, so a disabled volume control also takes
     * no space in the layout.
     */
    public void setVolumeEnabled(boolean volumeEnabled) {
        volumeContainer.setEnabled(volumeEnabled);
        volumeContainer.setVisibility(volumeEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Callbacks to the hosting screen; every call passes the gid and timestamp copied from the
     * last response that had video_info.
     */
    public interface Listener {
        void onStopRequested();

        void onNoVideo();

        void onSkipConfirmed(String gid);

        /**
         * Fired once per countdown, when the watched seconds reach minWatchTime (or at once when
         * minWatchTime is 0).
         */
        void onCountdownFinished(String gid, int timestamp);

        /**
         * code is the string from mapErrorCode, such as "100" or "0".
         */
        void onErrorReported(String gid, String code);

        void onPipRequested();
    }

    private Activity activity;
    /**
     * Response whose video is on screen; its coin value is added to coinsEarned on each
     * setResponse call, and restartVideo reloads it.
     */
    private YoutubeGigsResponse lastResponse;
    /**
     * Next response waiting to be played; initializeVideo sets it to null once it has been used.
     */
    private YoutubeGigsResponse response;
    /**
     * True from the first countdown start until a skip, end or reload clears it; while true,
     * initializeVideo does nothing.
     */
    private boolean loading;
    private boolean paused;
    private boolean skipped;
    /**
     * Seconds the user must watch; also sets the progress bar range as minWatchTime * 100.
     */
    private int minWatchTime;
    private String openUrl;
    private String videoType;
    private String videoId;
    private Handler handler;
    private ViewDelayRunnable viewDelay;
    /**
     * Milliseconds to wait before the next start. It begins at 0 so the first video starts at
     * once, and is set back to defaultDelay after each start.
     */
    private int nextDelay = 0;
    /**
     * Ten seconds unless the constructor gets a positive defaultDelayMs.
     */
    private int defaultDelay = 10 * 1000;
    private z42 player;
    /**
     * Seconds a video with HTML may take to reach PLAYING before it counts as failed; 0 or less
     * disables the timer.
     */
    private int maxErrorTime;
    /**
     * Set by l() so that a later success-without-video response does not restart the countdown of
     * the failed video.
     */
    private boolean errorReported;
    private ErrorCountDownRunnable errorCountDown;
    private SharedPreferencesUtil prefs;
    private int index;
    private String gid;
    private int timestamp;
    private CountDownRunnable countDown;
    /**
     * Watched seconds, one per tick; the progress bar value is progress * 100, so 12 ticks show
     * 1200 of a 3000 maximum for a 30 s video.
     */
    private float progress;
    /**
     * Counts every call to updateCountdown, which happens once per tick, and is reset per video;
     * above 300 it unlocks the "skip now" button.
     */
    private int elapsedTicks;
    private final int tickIntervalMs = 1000;
    /**
     * True while ticks should still count toward minWatchTime; cleared when the finish callback
     * fires so it fires only once.
     */
    private boolean countingDown;
    private Listener listener;
    private int coinsEarned;
    /**
     * Set by initializeVideo and cleared by e(), so only the first e() after a new response keeps
     * nextDelay.
     */
    private boolean responseFresh;
    /**
     * Last mute state requested; several player states apply it again because the player may reset
     * it on reload.
     */
    private boolean muted;
    private DelayRunnable delayRunnable;
    /**
     * Lets handleVideoStart run only on the first start of each video.
     */
    private boolean firstVideoStart = true;

    /**
     * Single-video form; the index is 0.
     */
    public CustomVideoUIController(Activity activity, Listener listener, View rootView, final z42 player, VideoPlayerView videoPlayer, int defaultDelayMs, boolean isSkipDisabled) {
        initialize(activity, listener, 0, rootView, player, videoPlayer, defaultDelayMs, isSkipDisabled);
    }

    public CustomVideoUIController(Activity activity, Listener listener, int index, View rootView, final z42 player, VideoPlayerView videoPlayer, int defaultDelayMs, boolean isSkipDisabled) {
        initialize(activity, listener, index, rootView, player, videoPlayer, defaultDelayMs, isSkipDisabled);
    }

    /**
     * skipDisabled must be set before bindViews, which reads it to hide the skip container. The
     * Handler uses the main looper so every posted runnable can touch views.
     */
    private void initialize(Activity activity, Listener listener, int index, View rootView, final z42 player, VideoPlayerView videoPlayer, int defaultDelayMs, boolean isSkipDisabled) {
        this.activity = activity;
        this.listener = listener;
        ResourcesUtil.init(activity);
        this.player = player;
        if (defaultDelayMs > 0) {
            defaultDelay = defaultDelayMs;
        }
        this.skipDisabled = isSkipDisabled;
        bindViews(rootView);
        prefs = new SharedPreferencesUtil(activity);
        this.videoPlayer = videoPlayer;
        handler = new Handler(Looper.getMainLooper());
        this.index = index;
    }

    /**
     * Picture-in-picture needs API 26 and an EmbedVideoActivity host.
     */
    private boolean isPipSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity instanceof EmbedVideoActivity;
    }

    /**
     * Checks the app-op instead of assuming PiP is allowed; below API 26 or without the service it
     * returns false.
     */
    private boolean isPipPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager appOpsManager = (AppOpsManager) activity
                    .getSystemService(Context.APP_OPS_SERVICE);

            return appOpsManager != null && appOpsManager.checkOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    android.os.Process.myUid(),
                    Utils.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
        return false;
    }

    /**
     * Shows the ready-to-skip state with the coin total. The full branch runs for a success with a
     * video or a failure without one. A success without a video (the continuous case) or a failure
     * with a video only updates the coin text.
     */
    private void refreshSkipButton() {
        hideSkipViews();
        if (response != null && ((response.success && response.video_info != null) ||
                (!response.success && response.video_info == null))) {
            if (skipButton != null) {
                if (!pipMode) {
                    skipButton.setVisibility(View.VISIBLE);
                    skipButton.setText(R.string.yt_skip_video);
                    int padding = Utils.dpToPx(8);
                    skipButton.setPadding(padding, padding, padding, padding);
                    skipContainer.setEnabled(true);
                    if (!skipDisabled) {
                        skipContainer.setVisibility(View.VISIBLE);
                    }
                }
                skipLoading.setVisibility(View.GONE);
                skipCoinText.setText(String.valueOf(coinsEarned));
                // Coin icon is 16 dp in PiP and 28 dp otherwise; the container is 40 dp and 60 dp
                // high.
                skipCoinImage.getLayoutParams().width = pipMode ? Utils.dpToPx(16) : Utils.dpToPx(28);
                skipCoinImage.getLayoutParams().height = pipMode ? Utils.dpToPx(16) : Utils.dpToPx(28);
                skipContainer.getLayoutParams().height = Utils.dpToPx(pipMode ? 40 : 60);
                showSkipReveal();
                skipButton.setVisibility(pipMode ? View.GONE : View.VISIBLE);
            }
            if (!pipMode && openButton != null && !skipDisabled) {
                if (openUrl == null || videoType == null) {
                    openButton.setEnabled(false);
                    openButton.setVisibility(View.GONE);
                } else {
                    openButton.setEnabled(true);
                    // Strips the live suffix, so a videoType of "youtube_live" reads "Watch on
                    // youtube".
                    openButton.setText("Watch on " + videoType.replace("_live", ""));
                    openButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            skipCoinText.setText(String.valueOf(coinsEarned));
        }
    }

    private void bindViews(View rootView) {
        rootView.findViewById(R.id.video_container);
        panel = rootView.findViewById(R.id.panel);
        progressBar = rootView.findViewById(com.facebook.login.R.id.progress_bar);
        autoSkipContainer = rootView.findViewById(R.id.yt_auto_skip_container);
        autoSkipSwitch = rootView.findViewById(R.id.yt_auto_skip);
        stopButton = rootView.findViewById(R.id.stop_button);
        autoSkipSwitch.setOnCheckedChangeListener(this);
        liveContainer = rootView.findViewById(R.id.live_container);
        liveStatus = rootView.findViewById(R.id.live_status);
        openButton = rootView.findViewById(R.id.open_button);
        openContainer = rootView.findViewById(R.id.open_container);
        skipButton = rootView.findViewById(R.id.skip_button);
        skipContainer = rootView.findViewById(R.id.skip_container);
        volumeButton = rootView.findViewById(R.id.volume_button);
        volumeContainer = rootView.findViewById(R.id.volume_container);
        pipButton = rootView.findViewById(R.id.pip_button);
        pipContainer = rootView.findViewById(R.id.pip_container);
        skipCoinImage = rootView.findViewById(R.id.skip_coin_image);
        skipCoinText = rootView.findViewById(R.id.skip_coin);
        skipProgress = rootView.findViewById(R.id.skip_progress);
        skipLoading = rootView.findViewById(R.id.skip_loading);

        skipCoinContainer = rootView.findViewById(R.id.skip_coin_container);
        // The coin icon comes from the cached profile when there is one, with the bundled coin
        // image as placeholder and on load error.
        ProfileResponse profile = ProfileBackend.loadProfile();
        if (profile != null) {
            App.getPicasso().load(profile.profile.coin_image)
                    .placeholder(R.drawable.img_coin_completed)
                    .error(R.drawable.img_coin_completed)
                    .into((ImageView) rootView.findViewById(R.id.skip_coin_image));
        }
        skipRevealView = rootView.findViewById(R.id.skip_reveal_view);
        // Hides the skip container from the start when skipping is disabled.
        if (skipDisabled) {
            skipContainer.setVisibility(View.GONE);
        }

        // Each ripple container forwards to onClick only after its ripple finishes; onPause
        // removes these listeners and onResume installs equivalent ones.
        skipContainer.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (skipButton != null) {
                    onClick(skipButton);
                }
            }
        });

        openContainer.setOnRippleCompleteListener(rippleView -> onOpenContainerRippled(rippleView));

        volumeContainer.setOnRippleCompleteListener(rippleView -> onVolumeContainerRippled(rippleView));

        pipContainer.setOnRippleCompleteListener(rippleView -> onPipContainerRippled(rippleView));
    }

    /**
     * Used by the listeners set in bindViews; the ...ButtonRippled methods below do the same for
     * the listeners set in onResume.
     */
    private void onOpenContainerRippled(RippleView rippleView) {
        if (openButton != null) {
            onClick(openButton);
        }
    }

    private void onVolumeContainerRippled(RippleView rippleView) {
        if (volumeButton != null) {
            onClick(volumeButton);
        }
    }

    private void onPipContainerRippled(RippleView rippleView) {
        if (pipButton != null) {
            onClick(pipButton);
        }
    }

    private void onSkipContainerRippled(RippleView rippleView) {
        if (skipButton != null) {
            onClick(skipButton);
        }
    }

    private void onOpenButtonRippled(RippleView rippleView) {
        if (openButton != null) {
            onClick(openButton);
        }
    }

    private void onVolumeButtonRippled(RippleView rippleView) {
        if (volumeButton != null) {
            onClick(volumeButton);
        }
    }

    private void onPipButtonRippled(RippleView rippleView) {
        if (pipButton != null) {
            onClick(pipButton);
        }
    }

    /**
     * Sizes the coin views, then starts the reveal in a post so the reveal view has been laid out
     * and has a real width and height.
     */
    private void showSkipReveal() {
        measureSkipCoin();

        skipRevealView.setVisibility(View.VISIBLE);
        skipRevealView.post(() -> startRevealAnimation());
    }

    private void startRevealAnimation() {
        // The circle grows from the top-left corner, so its radius must exceed the diagonal. For
        // 200 x 60 px the radius is 240, which is more than the diagonal of about 209.
        float radius = Math.max(skipRevealView.getWidth(), skipRevealView.getHeight()) * 1.2f;

        android.animation.Animator anim =
                ViewAnimationUtils.createCircularReveal(
                        skipRevealView,
                        0,
                        0,
                        0,
                        radius
                );

        skipRevealView.setBackgroundColor(ResourcesUtil.getColor(R.color.green));
        anim.start();
    }

    /**
     * measure(0, 0) uses an UNSPECIFIED spec, so the measured width is the content width. On the
     * next layout pass the progress bar and the reveal view take that width. The listener removes
     * itself, so each call resizes them only once.
     */
    private void measureSkipCoin() {
        skipCoinContainer.measure(0, 0);
        skipCoinText.measure(0, 0);

        skipCoinText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                skipCoinText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                skipProgress.getLayoutParams().width = skipCoinContainer.getMeasuredWidth();
                skipRevealView.getLayoutParams().width = skipCoinContainer.getMeasuredWidth();
            }
        });
    }

    /**
     * In the two-video screen, if no video is unmuted yet this one takes focus; otherwise it
     * starts muted so that only one plays sound.
     */
    private void handleVideoStart() {
        if (activity instanceof EmbedDoubleVideoActivity) {
            if (!((EmbedDoubleVideoActivity) activity).isVideoUnmuted()) {
                ((EmbedDoubleVideoActivity) activity).updateFocus(index);
            } else {
                setMuted(true);
            }
        }
    }

    /**
     * Returns true while the countdown should keep ticking. When secondsLeft hits minWatchTime, or
     * 0 as with a zero minWatchTime, it reports the finish once and shows the loader. Any other
     * case, including secondsLeft past minWatchTime or counting stopped, returns false.
     */
    private boolean updateCountdown(int secondsLeft) {
        secondsLeft = Math.round(secondsLeft);
        elapsedTicks++;
        if ((secondsLeft == minWatchTime || secondsLeft == 0) && countingDown) {
            countingDown = false;
            listener.onCountdownFinished(gid, timestamp);
            skipButton.setVisibility(View.GONE);
            skipLoading.setVisibility(View.VISIBLE);
            return false;
        } else if (countingDown && secondsLeft < minWatchTime) {
            if (!skipDisabled) {
                skipContainer.setVisibility(View.VISIBLE);
                skipContainer.setEnabled(false);
                skipButton.setVisibility(View.VISIBLE);
                skipLoading.setVisibility(View.GONE);
            }
            // Remaining time with hours dropped: minWatchTime 90 and secondsLeft 5 leave 85, shown
            // as "01:25"; 45 left shows "45s".
            int countDown = minWatchTime - secondsLeft;
            int minutes = countDown % 3600 / 60;
            int seconds = countDown % 60;
            String timeStr;
            if (minutes > 0) {
                timeStr = String.format(Locale.US, "%02d:%02d", minutes, seconds);
            } else {
                timeStr = String.format(Locale.US, "%ds", seconds);
            }
            String skipText = String.format(ResourcesUtil.getString(R.string.yt_skip_video_count_down), timeStr);
            setSkipText(skipText);
            return true;
        }
        return false;
    }

    /**
     * Puts the countdown text on the skip button. In PiP the button stays hidden and only the coin
     * views change.
     */
    private void setSkipText(String skipText) {
        hideSkipViews();
        if (skipButton != null) {
            if (!pipMode) {
                skipButton.setText(skipText);
                skipButton.setTextSize(12f);
                int padding = Utils.dpToPx(8);
                skipButton.setPadding(padding, padding, padding, padding);
                skipContainer.setEnabled(false);
            }
            skipCoinText.setText(String.valueOf(coinsEarned));
            skipCoinImage.getLayoutParams().width = pipMode ? Utils.dpToPx(16) : Utils.dpToPx(28);
            skipCoinImage.getLayoutParams().height = pipMode ? Utils.dpToPx(16) : Utils.dpToPx(28);
            skipContainer.getLayoutParams().height = Utils.dpToPx(pipMode ? 40 : 60);
            skipButton.setVisibility(pipMode ? View.GONE : View.VISIBLE);
            measureSkipCoin();
        }
        if (!pipMode && openButton != null && !skipDisabled) {
            // After 5 minutes of ticks, or for videos longer than 5 minutes, the open button turns
            // into "skip now". onClick tells the two uses apart by comparing this text.
            if (minWatchTime > 5 * 60 || elapsedTicks > 5 * 60) {
                openButton.setEnabled(true);
                openButton.setText(R.string.skip_video_now);
                openButton.setVisibility(View.VISIBLE);
            } else {
                openButton.setEnabled(false);
                openButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The checkbox value is saved under "skip_dialog_visiblity"; once it is saved as true, the
     * dialog is skipped and the skip is confirmed at once. Cancel only dismisses, so nothing is
     * skipped.
     */
    private void showSkipDialog() {
        if (!prefs.getBoolean("skip_dialog_visiblity", false)) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AlertDialog);
            View root = LayoutInflater.from(activity).inflate(R.layout.checkbox, null);
            final android.widget.CheckBox checkBox = root.findViewById(R.id.skip);
            new AlertDialog.Builder(contextThemeWrapper)
                    .setCancelable(false)
                    .setView(root)
                    .setTitle(ResourcesUtil.getString(R.string.skip_video_now))
                    .setMessage(ResourcesUtil.getString(R.string.skip_video_no_reward_desc))
                    .setPositiveButton(R.string.lockscreen_skip_ad_positive_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefs.putBoolean2("skip_dialog_visiblity", checkBox.isChecked());
                                    listener.onSkipConfirmed(gid);
                                    skipEmbedVideo();
                                }
                            }
                    )
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    )
                    .create().show();
        } else {
            listener.onSkipConfirmed(gid);
            skipEmbedVideo();
        }
    }

    /**
     * Stops the current video. In the two-video screen this one takes focus, and a video without
     * HTML gets its volume control back. stopAndReset then clears every message on the handler,
     * not only the tracked runnables.
     */
    private void skipEmbedVideo() {
        Logger.debug("skipEmbedVideo");
        if (activity instanceof EmbedDoubleVideoActivity) {
            ((EmbedDoubleVideoActivity) activity).focusVideo(index);
            if (!hasVideoHtml) {
                setVolumeEnabled(true);
                ((EmbedDoubleVideoActivity) activity).setSwitching(false);
            }
        }
        player.pause();
        skipped = true;
        paused = true;
        videoPlayer.stop();
        cancelCallbacks();
        stopAndReset();
    }

    /**
     * Called each time a new response arrives for the current video. The previous video's coin is
     * added first, for example 0 + 5 = 5.
     */
    public void setResponse(YoutubeGigsResponse response) {
        if (lastResponse != null) {
            coinsEarned += lastResponse.coin;
        }
        this.response = response;
        refreshSkipButton();
        // Continuous case: the server sends success without a new video. The same video keeps
        // playing, progress restarts at 0, and b(vd1.PLAYING) is called directly to start a new
        // countdown.
        if (!errorReported && lastResponse != null && lastResponse.continuous && response != null && response.success && response.video_info == null) {
            measureSkipCoin();
            countingDown = true;
            progress = 0;
            skipRevealView.setVisibility(View.GONE);
            skipProgress.setProgress(progress);
            pendingResume = true;
            countDown = null;
            b(vd1.PLAYING);
        } else if (response != null && lastResponse != null && (prefs.getBoolean("yt_is_auto_skip", false) || skipped)) {
            loading = false;
            initializeVideo(response);
        }
    }

    private void cancelErrorCountDown() {
        if (errorCountDown != null) {
            handler.removeCallbacks(errorCountDown);
            errorCountDown = null;
        }
    }

    /**
     * Arms a failure timer only for HTML videos with a positive limit. With maxErrorTime 30,
     * l(ud1.UNKNOWN) runs after 30000 ms unless PLAYING arrives first. Any earlier timer is
     * replaced.
     */
    private void scheduleErrorCountDown() {
        if (maxErrorTime <= 0 || !hasVideoHtml) {
            return;
        }
        if (errorCountDown != null) {
            handler.removeCallbacks(errorCountDown);
        }
        errorCountDown = new ErrorCountDownRunnable();
        handler.postDelayed(errorCountDown, maxErrorTime * 1000);
    }

    @Override
    public void b(@NonNull vd1 playerState) {
        if (playerState == vd1.PLAYING) {
            Logger.debug("PLAYING:" + index);
            cancelErrorCountDown();
            setMuted(muted);
            paused = false;
            if (pendingResume) {
                pendingResume = false;
                panel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                if (countDown == null) {
                    countDown = new CountDownRunnable();
                    loading = true;
                    handler.postDelayed(countDown, 1000);
                } else {
                    handler.postDelayed(countDown, 1000);
                }
            }
        } else if (playerState == vd1.BUFFERING || playerState == vd1.VIDEO_CUED) {
            Logger.debug("BUFFERING:" + index);
            panel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
            setMuted(muted);
        } else if (playerState == vd1.ENDED) {
            Logger.debug("ENDED:" + index);
            loading = false;
            // A live video that ends counts as offline and goes through the error path; otherwise
            // any waiting response starts.
            if (videoType.contains("youtube_live")) {
                l(ud1.ERROR_VIDEO_LIVE_OFFLINE);
            } else if (response != null) {
                initializeVideo(response);
            }
            skipped = true;
        } else if (playerState == vd1.PAUSED) {
            Logger.debug("PAUSED:" + index);
            paused = true;
            countingDown = true;
            pendingResume = true;
        } else if (playerState == vd1.OFFLINE) {
            Logger.debug("OFFLINE:" + index);
            pendingResume = false;
            l(ud1.ERROR_VIDEO_LIVE_OFFLINE);
        } else if (playerState == vd1.VIDEOSTART) {
            // For mixer videos the first VIDEOSTART decides focus and mute; later ones only apply
            // the mute state again.
            if (firstVideoStart && videoType.contains("mixer")) {
                Logger.debug("VIDEOSTART:" + index);
                handleVideoStart();
                firstVideoStart = false;
            } else {
                setMuted(muted);
            }
        }
    }

    @Override
    public void h(float playedSeconds) {
    }
    @Override
    public void e() {
        cancelCallbacks();
        // Only a freshly loaded response keeps the pending start delay
        if (nextDelay <= 0 || responseFresh) {
        } else {
            nextDelay = 0;
        }
        Logger.debug(nextDelay + ":onReady:" + index);
        delayRunnable = new DelayRunnable(videoId);
        handler.postDelayed(delayRunnable, nextDelay);
        nextDelay = defaultDelay;
        responseFresh = false;
    }

    // Maps a player error to the code reported to the listener
    @NonNull
    private String mapErrorCode(ud1 errorCode) {
        String errorCodeStr;
        if (errorCode.equals(ud1.INVALID_PARAMETER_IN_REQUEST)) {
            errorCodeStr = "2";
        } else if (errorCode.equals(ud1.HTML_5_PLAYER)) {
            errorCodeStr = "5";
        } else if (errorCode.equals(ud1.VIDEO_NOT_FOUND)) {
            errorCodeStr = "100";
        } else if (errorCode.equals(ud1.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER)) {
            errorCodeStr = "101";
        } else if (errorCode.equals(ud1.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER)) {
            errorCodeStr = "150";
        } else if (errorCode.equals(ud1.ERROR_VIDEO_LIVE_OFFLINE)) {
            errorCodeStr = "102";
        } else {
            // Any other value, including the UNKNOWN sent by the error timer, maps to "0".
            errorCodeStr = "0";
        }
        return errorCodeStr;
    }

    /**
     * Starts a response's video and resets all per-video state. Returns at once while a countdown
     * is running, so callers that must force a reload clear loading first.
     */
    public void initializeVideo(YoutubeGigsResponse response) {
        if (loading) return;
        Logger.debug("initializeYtVideoInfo:webview:" + Utils.isGoogleWebView());
        player.pause();
        videoPlayer.stop();
        panel.setBackgroundColor(ResourcesUtil.getColor(R.color.black));
        resetControls();
        if (response.success && response.video_info != null) {
            progress = 0;
            this.lastResponse = response;
            // The panel is clickable only when skipping is enabled and the response does not
            // enable touch.
            panel.setClickable(!skipDisabled && !response.enable_touch);
            panel.setFocusable(!skipDisabled && !response.enable_touch);
            countDown = null;
            responseFresh = true;
            firstVideoStart = true;
            // The response is now in use, so the slot for the next one is cleared.
            this.response = null;
            errorReported = false;
            minWatchTime = response.video_info.min_watch_time;
            openUrl = response.video_info.ourl;
            videoType = response.video_type;
            videoId = response.video_info.id;
            gid = response.gid;
            timestamp = response.ts;
            maxErrorTime = response.video_info.max_error_time;
            hasVideoHtml = response.video_html != null && !response.video_html.isEmpty();
            skipRevealView.setVisibility(View.GONE);
            coinsEarned = 0;
            elapsedTicks = 0;
            skipCoinText.setText(String.valueOf(coinsEarned));
            measureSkipCoin();
            skipProgress.setProgress(0);
            // Progress runs in hundredths, so a 30 s minimum gives a maximum of 3000.
            skipProgress.setMax(response.video_info.min_watch_time * 100);
            skipProgress.setProgressColor(ResourcesUtil.getColor(R.color.primary));
            // HTML videos load at once; others are loaded after nextDelay by ViewDelayRunnable.
            if (response.video_html != null && !response.video_html.isEmpty()) {
                Logger.debug("response.video_info.url:" + response.video_info.url);
                videoPlayer.loadVideo(response.video_info.url, response.video_html);
            } else {
                if (activity instanceof EmbedDoubleVideoActivity) {
                    ((EmbedDoubleVideoActivity) activity).selectVideo(index);
                }
                viewDelay = new ViewDelayRunnable(response);
                handler.postDelayed(viewDelay, nextDelay);
            }
        } else {
            listener.onNoVideo();
        }
    }

    // Reloads the current video while keeping the watch progress and coins
    public void restartVideo() {
        // initializeVideo resets progress, ticks and coins and clears the next response, so they
        // are saved here and put back afterwards. Clearing loading and nextDelay lets the reload
        // run and start at once.
        stopAndReset();
        float progress = this.progress;
        int elapsedTicks = this.elapsedTicks;
        YoutubeGigsResponse response = this.response;
        int coinsEarned = this.coinsEarned;
        loading = false;
        nextDelay = 0;
        initializeVideo(lastResponse);
        this.elapsedTicks = elapsedTicks;
        this.progress = progress;
        this.coinsEarned = coinsEarned;
        this.response = response;
    }

    /**
     * Clears every handler message, untracked ones included, and leaves the panel black.
     */
    private void stopAndReset() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        resetControls();
        panel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));
    }

    /**
     * Shows the waiting controls and syncs the auto-skip switch with the saved preference. In PiP
     * only the open, volume and PiP buttons are hidden.
     */
    private void resetControls() {
        if (!pipMode) {
            progressBar.setVisibility(View.VISIBLE);
            autoSkipContainer.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            autoSkipSwitch.setChecked(prefs.getBoolean("yt_is_auto_skip", false));
            if (!skipDisabled) {
                skipContainer.setVisibility(View.GONE);
                skipProgress.setProgressColor(ResourcesUtil.getColor(R.color.primary));
            }
        }
        openButton.setVisibility(View.GONE);
        volumeButton.setVisibility(View.GONE);
        pipButton.setVisibility(View.GONE);
    }

    private void hideSkipViews() {
        progressBar.setVisibility(View.GONE);
        autoSkipContainer.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
    }

    /**
     * The state is stored so that later player callbacks apply it again. The volume icon is shown
     * only in the two-video screen.
     */
    public void setMuted(boolean isMuted) {
        muted = isMuted;
        player.b(isMuted);
        if (volumeButton != null && activity instanceof EmbedDoubleVideoActivity) {
            volumeButton.setVisibility(View.VISIBLE);
            int volumeRes = isMuted ? R.drawable.volume_mute : R.drawable.volume_up;
            volumeButton.setImageDrawable(ResourcesUtil.getDrawable(volumeRes));
        }
    }

    /**
     * Called at the start of each video: ticks start counting and the skipped flag is cleared.
     */
    private void showVideoPanel() {
        countingDown = true;
        skipped = false;
        hideSkipViews();
        pipButton.setVisibility(isPipSupported() ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes only the four tracked runnables and keeps the references, so onResume can repost
     * countDown later.
     */
    private void cancelCallbacks() {
        if (handler != null) {
            if (viewDelay != null) {
                handler.removeCallbacks(viewDelay);
            }
            if (delayRunnable != null) {
                handler.removeCallbacks(delayRunnable);
            }
            if (errorCountDown != null) {
                handler.removeCallbacks(errorCountDown);
            }
            if (countDown != null) {
                handler.removeCallbacks(countDown);
            }
        }
    }

    @Override
    public void l(@NonNull ud1 errorCode) {
        super.l(errorCode);
        skipEmbedVideo();
        nextDelay = 0;
        panel.setBackgroundColor(ResourcesUtil.getColor(R.color.black));
        if (!skipDisabled) {
            errorReported = true;
            listener.onErrorReported(gid, mapErrorCode(errorCode));
            resetControls();
        } else {
            listener.onNoVideo();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setChecked with the value it already holds does not fire again; the preference is read
        // by setResponse and resetControls.
        if (buttonView.getId() == R.id.yt_auto_skip) {
            autoSkipSwitch.setChecked(isChecked);
            prefs.putBoolean2("yt_is_auto_skip", isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_button:
                if (v instanceof Button) {
                    // Same button, two roles: the "skip now" text set by setSkipText opens the
                    // skip dialog, and any other text opens the video URL.
                    if (((Button) v).getText().equals(ResourcesUtil.getString(R.string.skip_video_now))) {
                        showSkipDialog();
                    } else {
                        Utils.openUrl(activity, openUrl);
                    }
                }
                break;
            case R.id.stop_button:
                listener.onStopRequested();
                break;
            // In the two-video screen a running cooldown blocks repeated skips. loading is cleared
            // so that initializeVideo can start the waiting response after the stop.
            case R.id.skip_button:
                if (activity != null) {
                    if (activity instanceof EmbedDoubleVideoActivity) {
                        if (((EmbedDoubleVideoActivity) activity).isCooldown()) {
                            return;
                        }
                        ((EmbedDoubleVideoActivity) activity).startCooldown();
                    }
                }
                loading = false;
                if (activity instanceof EmbedDoubleVideoActivity) {
                    ((EmbedDoubleVideoActivity) activity).loadVideo(index, gid);
                }
                skipEmbedVideo();
                if (response != null) {
                    initializeVideo(response);
                }
                break;
            case R.id.pip_button:
                if (isPipSupported()) {
                    if (isPipPermissionGranted()) {
                        listener.onPipRequested();
                        pipButton.setVisibility(View.GONE);
                    } else {
                        // Without the PiP app-op, sends the user to the system PiP settings for
                        // this package.
                        Intent intent = new Intent(Settings.ACTION_PICTURE_IN_PICTURE_SETTINGS, Uri.parse("package:" + Utils.getPackageName()));
                        activity.startActivity(intent);
                    }
                }
                break;
            case R.id.volume_button:
                openEmbedDoubleVideo();
                break;
        }
    }

    private void openEmbedDoubleVideo() {
        if (activity instanceof EmbedDoubleVideoActivity) {
            ((EmbedDoubleVideoActivity) activity).updateFocus(index);
        }
    }

    /**
     * The skip views are redrawn only when a next response is waiting.
     */
    public void setPipMode(boolean pipMode) {
        this.pipMode = pipMode;
        pipButton.setVisibility(pipMode ? View.GONE : View.VISIBLE);
        if (response != null) {
            refreshSkipButton();
        }
    }

    /**
     * Cancels the tracked runnables and detaches the switch listener.
     */
    public void release() {
        cancelCallbacks();
        autoSkipSwitch.setOnCheckedChangeListener(null);
    }

    public void onPause() {
        paused = true;
        // In picture-in-picture the video keeps playing, so only the paused flag changes.
        // Otherwise the player is paused, the error timer is cancelled and all taps are detached.
        if (activity == null || Build.VERSION.SDK_INT > Build.VERSION_CODES.N && activity.isInPictureInPictureMode()) {
            return;
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(null);
        }
        Logger.debug("onPause");
        if (player != null) {
            player.pause();
        }
        cancelErrorCountDown();
        skipContainer.setOnRippleCompleteListener(null);
        openContainer.setOnRippleCompleteListener(null);
        volumeContainer.setOnRippleCompleteListener(null);
        pipContainer.setOnRippleCompleteListener(null);
    }

    public void onResume() {
        // Restarts ticking for non-HTML videos that were paused with a countdown in progress.
        if (!hasVideoHtml && paused && handler != null && countDown != null) {
            handler.postDelayed(countDown, 1000);
        }
        paused = false;
        // Arms the error timer only before the countdown has started and while the video is not
        // skipped.
        if (!skipped && !loading) {
            scheduleErrorCountDown();
        }
        if (loading && player != null) {
            // A live video with a countdown running is reloaded at its saved progress by
            // restartVideo.
            if (videoType.contains("youtube_live")) {
                restartVideo();
            } else {
                player.c();
            }
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // Puts back the ripple listeners removed in onPause.
        skipContainer.setOnRippleCompleteListener(rippleView -> onSkipContainerRippled(rippleView));

        openContainer.setOnRippleCompleteListener(rippleView -> onOpenButtonRippled(rippleView));

        volumeContainer.setOnRippleCompleteListener(rippleView -> onVolumeButtonRippled(rippleView));

        pipContainer.setOnRippleCompleteListener(rippleView -> onPipButtonRippled(rippleView));
    }

    public String getGid() {
        return gid;
    }

    /**
     * Runs when the start delay ends. pendingResume lets the first PLAYING start the countdown.
     * The start offset is the saved progress, for example 12 s after restartVideo, or 0 for any
     * live type.
     */
    class DelayRunnable implements Runnable {
        private String videoId;

        DelayRunnable(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void run() {
            showVideoPanel();
            scheduleErrorCountDown();
            pendingResume = true;
            panel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
            float startTime = progress;
            if (videoType.contains("live")) {
                startTime = 0;
            }
            if (firstVideoStart) {
                handleVideoStart();
                firstVideoStart = false;
            }
            player.h(videoId, startTime);
            nextDelay = defaultDelay;
        }
    }

    /**
     * Delayed load for videos without HTML. It keeps its own response because initializeVideo
     * clears the field.
     */
    class ViewDelayRunnable implements Runnable {
        private YoutubeGigsResponse response;

        ViewDelayRunnable(YoutubeGigsResponse response) {
            this.response = response;
        }

        @Override
        public void run() {
            showVideoPanel();
            pendingResume = true;
            Logger.debug("response.video_info.url:" + response.video_info.url);
            videoPlayer.loadVideo(response.video_info.url, response.video_html);
            nextDelay = defaultDelay;
        }
    }

    /**
     * Fires when PLAYING has not arrived within maxErrorTime; the error code it passes maps to
     * "0".
     */
    class ErrorCountDownRunnable implements Runnable {
        @Override
        public void run() {
            l(ud1.UNKNOWN);
        }
    }


    /**
     * One tick per second. Clearing all handler messages first means that posts from PLAYING and
     * onResume leave only one tick chain, but the error and delay runnables are cleared too. With
     * minWatchTime 30, ticks 1 to 29 animate the bar and repost, and tick 30 reports the finish.
     */
    class CountDownRunnable implements Runnable {
        @Override
        public void run() {
            if (paused) {
                return;
            }
            handler.removeCallbacksAndMessages(null);
            if (minWatchTime > 0) {
                progress++;
            }
            if (updateCountdown(Math.round(progress))) {
                if (skipProgress != null) {
                    ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(skipProgress, "progress", skipProgress.getProgress(), progress * 100);
                    progressAnimator.setDuration(3 * 1000);
                    progressAnimator.setInterpolator(new DecelerateInterpolator());
                    progressAnimator.start();
                }
                handler.postDelayed(countDown, tickIntervalMs);
            } else {
                // Once counting stops, a waiting response with a video turns the button into the
                // plain skip button.
                if (response != null && response.video_info != null) {
                    refreshSkipButton();
                }
            }
        }
    }
}
