/*
 * Loads two videos one after another and hosts each in an EmbedVideoFragment tagged
 * "embed_video_1" or "embed_video_2" in the embed_video_root container. onCreate starts
 * "video_task_init". Its background step asks GigsBackend.getYoutube for a video, excluding gids
 * already loaded. Its completion adds the fragment for slot nextVideoIndex and, for slot 1, chains
 * "video_task_init_2" for slot 2. focusVideo, updateFocus, selectVideo and onVideoFinished act on
 * those two fragments through shared state: activeIndex (the slot whose controller flag is set
 * false), switching, and lastSwitchTime, which spaces removals at least a second apart. A fetch
 * result that arrives while paused is deferred through pendingInit until onResume.
 */
package torvito.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import torvito.backend.GigsBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.YoutubeGigsResponse;
import torvito.core.Analytics;
import torvito.core.App;
import torvito.core.BackgroundWorker;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.fragment.EmbedVideoFragment;
import torvito.util.Utils;

import com.moo.cash.athena.R;
import com.video.player.VideoPlayerView;

import java.util.ArrayList;

public class EmbedDoubleVideoActivity extends AppCompatActivity implements BackgroundWorker.Callbacks, EmbedVideoFragment.EmbedVideoInterface {
    private LinearLayout videoRoot;

    private GigsBackend gigsBackend;
    private BackgroundWorker backgroundWorker;
    private YoutubeGigsResponse gigsResponse;

    private AlertDialog alertDialog;

    /**
     * Slot 1 or 2 of the fragment whose controller flag was last set false, or 0 when there is
     * none; isVideoUnmuted reports any nonzero value as true.
     */
    private int activeIndex;
    /**
     * Set when a fetch result arrives while paused; onResume repeats the first fetch only if no
     * fragment has been added yet, that is while nextVideoIndex is still 1.
     */
    private boolean pendingInit;
    /**
     * True for the 2000 ms after startCooldown; it is only read through isCooldown.
     */
    private boolean inCooldown;
    private boolean resumed;

    private NoticeResponse notice;
    private NoticeBackend noticeBackend;

    /**
     * Set by selectVideo and cleared only through setSwitching; while it is true, updateFocus does
     * not reset the other fragment's controller.
     */
    private boolean switching = false;
    private final Object lock = new Object();
    /**
     * elapsedRealtime of the last onVideoFinished call that passed the spacing check, in
     * milliseconds.
     */
    private long lastSwitchTime = 0;

    /**
     * Gids of videos already loaded, sent with each fetch as exclude_gid so that the second fetch
     * carries the first video's gid.
     */
    private ArrayList<String> excludedGids;

    /**
     * 1-based slot that the next fetched video fills; it goes 1, 2, 3 as fetches succeed, and once
     * it reaches 3 no further fetch is chained.
     */
    int nextVideoIndex = 1;

    private void showVersion() {
        TextView version = findViewById(R.id.version);
        version.setText(Utils.getVersionWithCode());
    }

    public boolean containsExcluded(String exclusion) {
        ArrayList<String> list = getExcludedGids();
        if (list.size() > 0 && list.contains(exclusion)) {
            return true;
        }
        return false;
    }

    /**
     * Marks a switch in progress and disables the controller of the frontIndex fragment. When a
     * video is already active (activeIndex > 0), it also moves activeIndex to the other slot and
     * sets that slot's flag false; with activeIndex 0, only the front controller changes. Example:
     * with activeIndex 1, selectVideo(1) disables fragment 1 and makes slot 2 active.
     */
    public void selectVideo(int frontIndex) {
        switching = true;
        for (int i = 1; i <= 2; i++) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("embed_video_" + i);
            if (f != null && f instanceof EmbedVideoFragment) {
                EmbedVideoFragment embedVideoFragment = (EmbedVideoFragment) f;
                if (i != frontIndex) {
                    if (activeIndex > 0) {
                        activeIndex = i;
                        embedVideoFragment.setControllerFlag(false);
                    }
                } else {
                    embedVideoFragment.setControllerEnabled(false);
                }
            }
        }
    }

    /**
     * Removing a gid lets later fetches send a list without it; a null gid is ignored.
     */
    public void removeExcluded(String removingGid) {
        if (removingGid != null) {
            excludedGids.remove(removingGid);
        }
        getExcludedGids();
    }

    /**
     * Starts a 2000 ms window on a Handler for the calling thread. Calls made during the window
     * neither extend nor restart it, so the window ends 2000 ms after the call that opened it.
     */
    public void startCooldown() {
        if (!inCooldown) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inCooldown = false;
                }
            }, 2000);
            inCooldown = true;
        }
    }

    /**
     * Acts only when newActiveIndex is already the active slot. It sets every found fragment's
     * flag true, then sets the partner slot's flag false and makes that slot active, so asking for
     * the active slot hands focus to its partner. Example: with activeIndex 1, focusVideo(1)
     * leaves fragment 2 false and activeIndex 2, while focusVideo(2) changes nothing.
     */
    public void focusVideo(int newActiveIndex) {
        if (newActiveIndex == activeIndex) {
            int unmuteFragmentIndex = 0;
            for (int i = 1; i <= 2; i++) {
                Fragment f = getSupportFragmentManager().findFragmentByTag("embed_video_" + i);
                if (f != null && f instanceof EmbedVideoFragment) {
                    EmbedVideoFragment embedVideoFragment = (EmbedVideoFragment)f;
                    embedVideoFragment.setControllerFlag(true);
                    if (newActiveIndex == i) {
                        continue;
                    }
                    unmuteFragmentIndex = i;
                }
            }
            // unmuteFragmentIndex stays 0 when the partner fragment is missing, which leaves
            // activeIndex unchanged.
            if (unmuteFragmentIndex > 0) {
                Fragment f = getSupportFragmentManager().findFragmentByTag("embed_video_" + unmuteFragmentIndex);
                if (f != null && f instanceof EmbedVideoFragment) {
                    EmbedVideoFragment embedVideoFragment = (EmbedVideoFragment)f;
                    embedVideoFragment.setControllerFlag(false);
                }
                activeIndex = unmuteFragmentIndex;
            }
        }
    }

    /**
     * Chooses the slot that becomes active: a slot different from activeIndex is taken as given,
     * while the current slot yields its partner. Every found fragment first gets its flag set
     * true. Example: with activeIndex 0, updateFocus(1) sets fragment 1 false, resets fragment 2
     * when the reset conditions hold, and stores 1; with activeIndex 1, updateFocus(1) picks 2
     * instead.
     */
    public void updateFocus(int newActiveIndex) {
        int unmuteFragmentIndex = 0;
        int existingFragmentCount = 0;
        int fragmentCount = 2;

        for (int i = 1; i <= fragmentCount; i++) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("embed_video_" + i);
            if (f != null && f instanceof EmbedVideoFragment) {
                EmbedVideoFragment embedVideoFragment = (EmbedVideoFragment) f;
                embedVideoFragment.setControllerFlag(true);
                if (newActiveIndex != activeIndex) {
                    unmuteFragmentIndex = newActiveIndex;
                }
                else {
                    if (newActiveIndex != i) {
                        unmuteFragmentIndex = i;
                    }
                }
                existingFragmentCount++;
            }
        }
        // When the chosen slot equals the current one, no flag is cleared and nothing is reset.
        // When no fragment is found, the choice stays 0 and activeIndex becomes 0.
        if (unmuteFragmentIndex != activeIndex) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("embed_video_" + unmuteFragmentIndex);
            if (f != null && f instanceof EmbedVideoFragment) {
                EmbedVideoFragment embedVideoFragment = (EmbedVideoFragment) f;
                embedVideoFragment.setControllerFlag(false);
            }
            // The loop leaves the slot other than the chosen one: 2 for 1 and 1 for 2.
            int mutedFragmentIndex = 0;
            for (int i = 1; i <= fragmentCount; i++) {
                if (i != unmuteFragmentIndex) {
                    mutedFragmentIndex = i;
                }
            }
            // The partner's controller is reset only when both fragments exist and selectVideo has
            // not set switching.
            if (unmuteFragmentIndex > 0 && existingFragmentCount == fragmentCount && !switching) {
                Fragment f1 = getSupportFragmentManager().findFragmentByTag("embed_video_" + mutedFragmentIndex);
                if (f1 != null && f1 instanceof EmbedVideoFragment) {
                    EmbedVideoFragment embedVideoFragment = (EmbedVideoFragment) f1;
                    embedVideoFragment.resetController();
                }
            }
        }
        activeIndex = unmuteFragmentIndex;
    }

    /**
     * Forwards the value to the fragment in the given slot; a missing slot is ignored.
     */
    public void loadVideo(int index, String receivedUrl) {
        Fragment f = getSupportFragmentManager().findFragmentByTag("embed_video_" + index);
        if (f != null && f instanceof EmbedVideoFragment) {
            EmbedVideoFragment embedVideoFragment = (EmbedVideoFragment)f;
            embedVideoFragment.sendGidToActivity(receivedUrl);
        }
    }

    /**
     * Both init tasks send the same request, and the exclusion list is added only when it is
     * non-empty. As a result, the first fetch has no exclude_gid and the second carries the first
     * video's gid. Unknown task names return null.
     */
    @Override
    public Result executeTaskInBackground(String taskName, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        switch (taskName) {
            case "video_task_init":
            case "video_task_init_2":
                if (excludedGids != null && excludedGids.size() > 0) {
                    data.putSerializable("exclude_gid", excludedGids);
                }
                data.putBoolean("is_featured", getIntent().getBooleanExtra("is_featured", false));
                data.putInt("video_category", getIntent().getIntExtra("video_category", 0));
                return gigsBackend.getYoutube(data);
        }
        return null;
    }

    /**
     * A call within 1000 ms of the last accepted one is re-posted every 500 ms until the gap is
     * reached. Example: last accepted at 10,000 ms and called at 10,400 ms, it retries at 10,900
     * ms (900 ms, still too early) and proceeds at 11,400 ms. An accepted call removes the
     * finished slot's fragment only if both slots are present; otherwise it shows the retry
     * dialog.
     */
    @Override
    public void onVideoFinished(final int lastFinishedFragment) {
        synchronized (lock) {
            if ((SystemClock.elapsedRealtime() - lastSwitchTime) < 1000) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onVideoFinished(lastFinishedFragment);
                    }
                }, 500);
                return;
            }
            lastSwitchTime = SystemClock.elapsedRealtime();

            int existingFragmentCount = 0;
            Fragment f = null;
            for (int i = 1; i <= 2; i++) {
                Fragment tempFragment = getSupportFragmentManager().findFragmentByTag("embed_video_" + i);
                if (tempFragment != null && tempFragment instanceof EmbedVideoFragment) {
                    if (i == lastFinishedFragment) {
                        f = tempFragment;
                    }
                    existingFragmentCount++;
                }
            }
            if (existingFragmentCount == 2 && f != null) {
                getSupportFragmentManager().beginTransaction().remove(f).commit();
            }
            else {
                showRetryDialog();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * A successful result received while resumed is written with Gson into the intent's
     * video_response extra, together with page = nextVideoIndex, and the intent extras become the
     * new fragment's arguments. Any result that arrives while paused sets pendingInit instead. A
     * failed first fetch, or a first response whose success is false, shows the retry dialog; the
     * same outcome for the second fetch is dropped without a dialog.
     */
    @Override
    public void onTaskCompleted(String taskName, Result result) {
        switch (taskName) {
            case "video_task_init":
            case "video_task_init_2":
                if (result.isSuccess() && resumed) {
                    gigsResponse = (YoutubeGigsResponse)result.getValue();
                    if (gigsResponse.success) {
                        getIntent().putExtra("video_response", App.getGson().toJson(gigsResponse));
                        getIntent().putExtra("page", nextVideoIndex);
                        // Recording the gid before the chained fetch runs means that fetch sends
                        // it in exclude_gid.
                        addExcluded(gigsResponse.gid);
                        EmbedVideoFragment embedVideoFragment = EmbedVideoFragment.newInstance(getIntent().getExtras());
                        embedVideoFragment.setListener(this);
                        getSupportFragmentManager().beginTransaction().add(R.id.embed_video_root, embedVideoFragment, "embed_video_" + nextVideoIndex).commit();
                        // Only slot 1 chains another fetch; slot 2 just advances nextVideoIndex to
                        // 3.
                        if (nextVideoIndex < 2) {
                            backgroundWorker.executeTask("video_task_init_2", null, this);
                        }
                        nextVideoIndex++;
                        return;
                    }
                }
                else if (!resumed) {
                    pendingInit = true;
                    return;
                }
                if (taskName.equalsIgnoreCase("video_task_init")) {
                    showRetryDialog();
                }
        }
    }

    /**
     * A new dialog is built only when none exists or the previous one is no longer showing, so
     * repeated failures do not stack dialogs. It cannot be cancelled, and its OK button finishes
     * the activity.
     */
    public void showRetryDialog() {
        if (!isFinishing()) {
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
     * The GigsBackend is taken from the worker's data under gigs_backend.video, and one is created
     * and stored only when absent. excludedGids is created before the first fetch because
     * addExcluded adds to it without a null check.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.setCurrentScreen(this, EmbedDoubleVideoActivity.class.getSimpleName());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_embed_video_2);

        videoRoot = findViewById(R.id.embed_video_root);

        backgroundWorker = new BackgroundWorker(this);

        notice = NoticeBackend.getCachedNotice();

        if (noticeBackend == null) {
            noticeBackend = new NoticeBackend();
            backgroundWorker.putData("obj_notice_api", noticeBackend);
        }

        gigsBackend = (GigsBackend) backgroundWorker.getData("gigs_backend.video");

        if (gigsBackend == null) {
            gigsBackend = new GigsBackend(this);
            backgroundWorker.putData("gigs_backend.video", gigsBackend);
        }

        excludedGids = new ArrayList<>();
        backgroundWorker.executeTask("video_task_init", null, this);

        showVersion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * A deferred second fetch is not repeated here, because nextVideoIndex is already 2 by then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (nextVideoIndex == 1 && pendingInit) {
            backgroundWorker.executeTask("video_task_init", null, this);
            pendingInit = false;
        }
    }

    public void addExcluded(String gid) {
        if (gid != null) {
            excludedGids.add(gid);
        }
    }

    /**
     * Returns the live list when it has entries and otherwise a fresh empty list, so changes made
     * to an empty result never reach excludedGids.
     */
    public ArrayList<String> getExcludedGids() {
        if (excludedGids.size() > 0) {
            for (String gid : excludedGids) {

            }
        }
        return excludedGids.size() > 0 ? excludedGids : new ArrayList<String>();
    }

    public boolean isCooldown() {
        return inCooldown;
    }

    public boolean isVideoUnmuted() {
        Logger.debug("mUnmuteVideoPlayer:" + activeIndex);
        return activeIndex > 0;
    }

    public void setSwitching(boolean switching) {
        this.switching = switching;
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * Adding the player as a lifecycle observer makes it receive this activity's lifecycle events.
     */
    public void observeVideoPlayer(VideoPlayerView videoPlayerView) {
        getLifecycle().addObserver(videoPlayerView);
    }
}
