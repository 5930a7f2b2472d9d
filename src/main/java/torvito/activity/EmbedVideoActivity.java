/*
 * Plays one gig video at a time in a VideoPlayerView whose custom UI is driven by a
 * CustomVideoUIController. onCreate picks one of two flows from the cached notice. The normal flow
 * fetches one video, then verifies, reports or skips it; each successful reply replaces the
 * controller's response and broadcasts gigs_force_refresh_receiver. The police flow fetches a
 * batch once and hands the controller one item from the end of gigsQueue after each countdown.
 * Picture-in-picture state held in inPip, returnToGigs and recreateOnResume changes how finish,
 * onStop and onResume behave.
 */
package torvito.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.TaskStackBuilder;

import torvito.backend.GigsBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.YoutubeGigsResponse;
import torvito.common.CustomVideoUIController;
import torvito.core.BackgroundWorker;
import torvito.core.Result;

import com.synevik.library.b52;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.synevik.library.z42;
import com.moo.cash.athena.R;
import com.video.player.VideoPlayerView;

import java.util.ArrayList;
import java.util.Arrays;

public class EmbedVideoActivity extends AppCompatActivity implements b52, CustomVideoUIController.Listener, BackgroundWorker.Callbacks {

    /**
     * Static, so all instances share it: true after a normal onResume and false after onStop.
     */
    public static boolean foreground = false;

    private VideoPlayerView playerView;
    private View customUiView;

    private CustomVideoUIController uiController;
    private GigsBackend gigsBackend;
    private BackgroundWorker backgroundWorker;
    private YoutubeGigsResponse gigsResponse;

    private boolean inPip;
    /**
     * Set once the activity leaves picture-in-picture; finish then opens ProfileActivity in a new
     * task instead of finishing normally.
     */
    private boolean returnToGigs = false;
    /**
     * Set when the activity stops while in picture-in-picture; the next onResume then recreates
     * the activity instead of resuming the controller.
     */
    private boolean recreateOnResume;

    private NoticeResponse notice;
    private boolean isPolice;
    /**
     * Police batch still to play; it is filled only by a successful youtube_task_get_police.
     */
    private ArrayList<YoutubeGigsResponse> gigsQueue;

    private AlertDialog alertDialog;

    private String otherUrl;

    /**
     * Builds the controller only on the first call; later calls keep the existing one. The passive
     * interval is notice.video.passive_video_interval multiplied by 1000 (for example, 30 becomes
     * 30000), or 0 when no notice is cached.
     */
    @Override
    public void c(@NonNull z42 fullScreenListener, String url) {
        if (uiController == null) {
            uiController = new CustomVideoUIController(this, this, customUiView, fullScreenListener, playerView, notice != null ? notice.video.passive_video_interval * 1000 : 0, isPolice);
            fullScreenListener.g(uiController);
        }
    }

    /**
     * Every task receives is_featured and video_category from the launching intent on top of its
     * own bundle; an unknown task name returns null.
     */
    @Override
    public Result executeTaskInBackground(String task, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        data.putBoolean("is_featured", getIntent().getBooleanExtra("is_featured", false));
        data.putInt("video_category", getIntent().getIntExtra("video_category", 0));

        switch (task) {
            case "youtube_task_init":
                    return gigsBackend.getYoutube(data);
            case "youtube_task_report":
                return gigsBackend.reportYoutube(data);
            case "youtube_task_verify":
                return gigsBackend.verifyYoutube(data);
            case "youtube_task_get_police":
                return gigsBackend.getPoliceVideo();
            case "GigsBackend.skipVideo":
                return gigsBackend.skipVideo(data);
        }
        return null;
    }

    /**
     * With returnToGigs set, this task is removed and ProfileActivity starts as the root of a new,
     * cleared task, carrying page=gigs and other_url only when otherUrl was passed in. Otherwise
     * the activity finishes normally. Both paths suppress the transition animation and restore
     * portrait orientation.
     */
    @Override
    public void finish() {
        if (returnToGigs) {
            finishAndRemoveTask();

            Intent intent = new Intent(this, ProfileActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (otherUrl != null) {
                intent.putExtra("page", "gigs");
                intent.putExtra("other_url", otherUrl);
            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(intent);
            stackBuilder.startActivities();
        }
        else {
            super.finish();
        }
        overridePendingTransition(0, 0);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Every failed result, and any task name not handled here, falls through to onNoVideo after
     * the switch.
     */
    @Override
    public void onTaskCompleted(String taskName, Result result) {
        switch (taskName) {
            case "youtube_task_init":
                if (result.isSuccess()) {
                    gigsResponse = (YoutubeGigsResponse)result.getValue();
                    uiController.initializeVideo(gigsResponse);
                    return;
                }
                break;
            case "youtube_task_report":
            case "youtube_task_verify":
            case "GigsBackend.skipVideo":
                if (result.isSuccess()) {
                    gigsResponse = (YoutubeGigsResponse)result.getValue();
                    uiController.setResponse(gigsResponse);
                    // Verify, report and skip replies also notify local receivers registered for
                    // gigs_force_refresh_receiver.
                    Intent intent = new Intent("gigs_force_refresh_receiver");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    return;
                }
                break;
            case "youtube_task_get_police":
                if (result.isSuccess()) {
                    // The queue is consumed from the end. For [A, B, C], C plays first and [A, B]
                    // remains. An empty batch falls through to the no-video dialog.
                    YoutubeGigsResponse[] childResponses = (YoutubeGigsResponse[])result.getValue();
                    if (childResponses.length > 0) {
                        gigsQueue = new ArrayList<>(Arrays.asList(childResponses));
                        uiController.initializeVideo(gigsQueue.get(gigsQueue.size() - 1));
                        gigsQueue.remove(gigsQueue.size() - 1);
                        return;
                    }
                }
                break;
        }
        onNoVideo();
    }

    @Override
    public void onErrorReported(String tid, String sid) {
        Bundle data = new Bundle();
        data.putString("tid", tid);
        data.putString("sid", sid);
        backgroundWorker.executeTask("youtube_task_report", data, this);
    }

    @Override
    public void onNoVideo() {
        if (!isFinishing()) {
            // A new dialog is built only when none exists or the last one is hidden. Its OK button
            // calls finish, which may open ProfileActivity when returnToGigs is set.
            if (alertDialog == null || (!alertDialog.isShowing() && !isFinishing())) {
                alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog))
                        .setCancelable(false)
                        .setMessage(R.string.no_video_retry)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * In the normal flow, the countdown's tid and ts go to verify, and the reply sets the next
     * response. In the police flow, the next item is taken from the end of the queue with no
     * request, and an empty queue ends at onNoVideo. Example: after [A, B, C] starts with C, two
     * countdowns play B and then A, and the third shows the dialog.
     */
    @Override
    public void onCountdownFinished(String tid, int ts) {
        if (!isPolice) {
            Bundle data = new Bundle();
            data.putString("tid", tid);
            data.putInt("ts", ts);
            backgroundWorker.executeTask("youtube_task_verify", data, this);
        }
        else {
            if (gigsQueue.size() > 0) {
                uiController.setResponse(gigsQueue.get(gigsQueue.size() - 1));
                gigsQueue.remove(gigsQueue.size() - 1);
            }
            else {
                onNoVideo();
            }
        }
    }

    @Override
    public void onStopRequested() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onSkipConfirmed(String tid) {
        // Without a cached notice, or in police mode, no skip request is sent and the no-video
        // dialog appears; otherwise the skip reply replaces the response through onTaskCompleted.
        if (notice == null || notice.is_police) {
            onNoVideo();
        }
        else {
            Bundle data = new Bundle();
            data.putString("tid", tid);
            backgroundWorker.executeTask("GigsBackend.skipVideo", data, this);
        }
    }

    /**
     * The backend is reused from the worker's data under gigs_backend.youtube when present.
     * isPolice is fixed here for the activity's lifetime and chooses which first task runs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_embed_video);

        playerView = findViewById(R.id.player);
        getLifecycle().addObserver(playerView);

        customUiView = playerView.inflateCustomPlayerUi(R.layout.custom_video_ui);

        backgroundWorker = new BackgroundWorker(this);

        gigsBackend = (GigsBackend) backgroundWorker.getData("gigs_backend.youtube");

        if (gigsBackend == null) {
            gigsBackend = new GigsBackend(this);
            backgroundWorker.putData("gigs_backend.youtube", gigsBackend);
        }

        notice = NoticeBackend.getCachedNotice();
        isPolice = (notice != null && notice.is_police);

        if (!isPolice) {
            backgroundWorker.executeTask("youtube_task_init", null, this);
        }
        else {
            backgroundWorker.executeTask("youtube_task_get_police", null, this);
        }

        playerView.initialize(this, true);

        otherUrl = getIntent().getStringExtra("other_url");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiController != null) {
            uiController.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (uiController != null) {
            uiController.onPause();
        }
    }

    /**
     * Requires API 24, the level that added picture-in-picture.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onPipRequested() {
        enterPictureInPictureMode();
    }

    /**
     * The new mode reaches the controller, inPip and returnToGigs only 300 ms after this callback.
     * Leaving picture-in-picture sets returnToGigs, which nothing in this class resets.
     */
    @Override
    public void onPictureInPictureModeChanged(final boolean inPipMode, final Configuration newConfig) {
        super.onPictureInPictureModeChanged(inPipMode, newConfig);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (uiController != null) {
                    uiController.setPipMode(inPipMode);
                }
                if (!inPipMode) {
                    returnToGigs = true;
                }
                inPip = inPipMode;
            }
        }, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending recreation skips the controller resume and the foreground flag, because
        // recreate() replaces this instance.
        if (recreateOnResume) {
            recreate();
            recreateOnResume = false;
        }
        else {
            if (uiController != null) {
                uiController.onResume();
            }
            foreground = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        foreground = false;
        // Stopping while in picture-in-picture finishes the activity without animation and flags a
        // recreation for the next onResume.
        if (inPip) {
            finish();
            overridePendingTransition(0, 0);
            recreateOnResume = true;
        }
    }
}
