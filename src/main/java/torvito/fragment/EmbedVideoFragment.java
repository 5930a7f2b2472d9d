/*
 * One page of a two-video screen hosted by EmbedDoubleVideoActivity, which every page reports its
 * shown video ids to. A VideoPlayerView is set up in onCreateView; when it calls back through c, a
 * single CustomVideoUIController is built and given the video parsed from the "video_response"
 * argument. Controller events start per-page BackgroundWorker tasks (verify after a countdown,
 * skip, error report), and a successful result swaps in the next video. If the next video is
 * already excluded by the activity, another fetch is made first. Swaps update the activity's
 * excluded ids and broadcast "gigs_force_refresh_receiver"; failures end in onNoVideo, which tells
 * the listener the page is done.
 */
package torvito.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import torvito.activity.EmbedDoubleVideoActivity;
import torvito.backend.GigsBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.YoutubeGigsResponse;
import torvito.common.CustomVideoUIController;
import torvito.core.App;
import torvito.core.BackgroundWorker;
import torvito.core.Result;

import com.synevik.library.b52;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.synevik.library.z42;
import com.moo.cash.athena.R;
import com.video.player.VideoPlayerView;

import java.util.ArrayList;

public class EmbedVideoFragment extends Fragment
        implements BackgroundWorker.Callbacks, b52, CustomVideoUIController.Listener {

    /**
     * Implemented by the host to learn that the given page has no more videos.
     */
    public interface EmbedVideoInterface {
        void onVideoFinished(int page);
    }

    private BackgroundWorker worker;
    private VideoPlayerView playerView;
    private View customUiView;
    private CustomVideoUIController controller;
    private GigsBackend gigsBackend;
    /**
     * Base names; onCreate appends the page, so page 1 gives "video_task_init1" and results of the
     * two pages never mix.
     */
    private String initTaskName = "video_task_init";
    private String sameInitTaskName = "video_task_same_init";
    private String verifyTaskName = "video_task_verify";
    private String reportTaskName = "video_task_report";
    private String skipTaskName = "video_task_skip";

    /**
     * Same key as CustomEmbedWebViewFragment, so both fetch the same backend from the worker data.
     */
    private String backendKey = "gigs_backend.video";
    private YoutubeGigsResponse gigsResponse;
    private EmbedVideoInterface listener;
    /**
     * Page index from the "page" argument, 0 when absent.
     */
    private int page;
    private NoticeResponse noticeResponse;

    public static EmbedVideoFragment newInstance(Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        EmbedVideoFragment fragment = new EmbedVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            worker = new BackgroundWorker(getActivity());
            gigsBackend = (GigsBackend) worker.getData(backendKey);
            if (gigsBackend == null) {
                gigsBackend = new GigsBackend(getContext());
                worker.putData(backendKey, gigsBackend);
            }
            // May be null; then the passive duration stays 0 and countdowns and skips end the page
            // instead of calling the backend.
            noticeResponse = NoticeBackend.getCachedNotice();
            String videoResponse = null;
            if (getArguments() != null) {
                videoResponse = getArguments().getString("video_response", null);
                page = getArguments().getInt("page");
                // Task names are suffixed with the page so each page's tasks stay separate
                initTaskName += page;
                verifyTaskName += page;
                reportTaskName += page;
                skipTaskName += page;
                sameInitTaskName += page;
            }
            // Without "video_response", gigsResponse stays null and the controller is initialised
            // with null.
            if (videoResponse != null) {
                gigsResponse = App.getGson().fromJson(
                        getArguments().getString("video_response"),
                        YoutubeGigsResponse.class
                );
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_embed_video, container, false);

        playerView = rootView.findViewById(R.id.player);
        // The custom UI is inflated before initialize so it exists when the controller takes it in
        // c.
        customUiView = playerView.inflateCustomPlayerUi(R.layout.custom_video_ui);
        // Passes this fragment, the b52 implementation, to the player.
        playerView.initialize(this, true);
        // Any host other than EmbedDoubleVideoActivity fails this cast.
        if (getActivity() != null) {
            ((EmbedDoubleVideoActivity) getActivity()).observeVideoPlayer(playerView);
        }
        return rootView;
    }

    @Override
    public void c(@NonNull z42 youTubePlayer, String videoId) {
        // Only the first callback builds a controller; later ones are ignored.
        if (controller == null) {
            int duration = 0;
            int i = page;
            boolean isPolice = false;
            if (noticeResponse != null) {
                // Seconds to milliseconds: an interval of 30 gives 30000.
                duration = noticeResponse.video.passive_video_interval * 1000;
                isPolice = noticeResponse.is_police;
            }
            controller = new CustomVideoUIController(
                    getActivity(),
                    this,
                    i,
                    customUiView,
                    youTubePlayer,
                    playerView,
                    duration,
                    isPolice
            );
            youTubePlayer.g(controller);
            controller.initializeVideo(gigsResponse);
        }
    }

    @Override
    public void onVideoLoaded() {

    }

    @Override
    public Result executeTaskInBackground(String taskName, Bundle extras) {
        // An empty bundle stands in for null extras, so the parameters below can always be added.
        Bundle args = extras;
        if (args == null) {
            args = new Bundle();
        }
        if (getActivity() != null && getActivity() instanceof EmbedDoubleVideoActivity) {
            // A copy of the activity's excluded ids minus this page's current id, so only videos
            // on other pages are avoided; example: excluded A and B while this page shows A sends
            // just B.
            ArrayList<String> excludeGid =
                    new ArrayList<>(((EmbedDoubleVideoActivity) getActivity()).getExcludedGids());
            if (excludeGid.size() > 0) {
                excludeGid.remove(gigsResponse.gid);
                args.putSerializable("exclude_gid", excludeGid);
            }
        }
        if (getArguments() != null) {
            // Defaults false and 0 are sent when the arguments lack these keys.
            args.putBoolean("is_featured", getArguments().getBoolean("is_featured", false));
            args.putInt("video_category", getArguments().getInt("video_category", 0));
        }
        // Init and same-init call the same backend method and differ only in how their results are
        // handled.
        if (taskName.equals(initTaskName) || taskName.equals(sameInitTaskName)) {
            return gigsBackend.getYoutube(args);
        } else if (taskName.equals(verifyTaskName)) {
            return gigsBackend.verifyYoutube(args);
        } else if (taskName.equals(reportTaskName)) {
            return gigsBackend.reportYoutube(args);
        } else if (taskName.equals(skipTaskName)) {
            return gigsBackend.skipVideo(args);
        }
        return null;
    }

    @Override
    public void onTaskCompleted(String taskName, Result result) {
        if (taskName.equals(this.initTaskName)) {
            // The init result replaces the video and reinitialises the controller without checking
            // success.
            gigsResponse = (YoutubeGigsResponse) result.getData();
            controller.initializeVideo(gigsResponse);
            return;
        } else if (taskName.equals(this.verifyTaskName)
                || taskName.equals(this.reportTaskName)
                || taskName.equals(this.skipTaskName)
                || taskName.equals(this.sameInitTaskName)) {
            if (result.isSuccess()) {
                // Kept so the id leaving this page can be released from the activity's excluded
                // set.
                String removedGid = gigsResponse.gid;
                YoutubeGigsResponse newGigs = ((YoutubeGigsResponse) result.getData());
                if (newGigs != null && newGigs.gid != null && getActivity() != null) {
                    // Fetch another video if this one is already shown on another page
                    if (getActivity() != null
                            && ((EmbedDoubleVideoActivity) getActivity()).containsExcluded(newGigs.gid) && !newGigs.gid.equals(controller.getGid())) {
                        // Retries under the same-init name, whose result returns here; a video
                        // equal to the one playing is accepted even if excluded.
                        worker.executeTask(sameInitTaskName, null, this);
                        return;
                    }
                    // A null result or one without a gid leaves gigsResponse unchanged, but
                    // setResponse below still receives it.
                    gigsResponse = newGigs;
                }
                // After a verify the excluded set is not updated; for the other three, for example
                // a skip from A to C, the activity drops A and adds C.
                if (taskName.equals(this.reportTaskName) || taskName.equals(this.skipTaskName)
                        || taskName.equals(this.sameInitTaskName)) {
                    sendGidToActivity(removedGid);
                }
                controller.setResponse(newGigs);
                // Tells local receivers to refresh after every successful result.
                Intent intent = new Intent("gigs_force_refresh_receiver");
                if (getContext() != null) {
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                return;
            }
        }
        // Reached for a failed result of any of the four tasks or an unknown task name.
        onNoVideo();
    }

    public void sendGidToActivity(String removedGid) {
        // Removal comes before addition, so an unchanged id ends up still excluded.
        if (getActivity() != null && getActivity() instanceof EmbedDoubleVideoActivity) {
            if (removedGid != null) {
                ((EmbedDoubleVideoActivity) getActivity()).removeExcluded(removedGid);
            }
            if (gigsResponse != null && gigsResponse.gid != null) {
                ((EmbedDoubleVideoActivity) getActivity()).addExcluded(gigsResponse.gid);
            }
        }
    }

    @Override
    public void onErrorReported(String tid, String sid) {
        Bundle extras = new Bundle();
        extras.putString("tid", tid);
        extras.putString("sid", sid);
        // Reports run even without a notice or in police mode.
        worker.executeTask(reportTaskName, extras, this);
    }

    @Override
    public void onNoVideo() {
        // Skips the listener once the activity is gone or closing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (listener != null) {
            listener.onVideoFinished(page);
        }
    }

    @Override
    public void onCountdownFinished(String tid, int ts) {
        // With no notice or in police mode a finished countdown ends the page and nothing is
        // verified.
        if (noticeResponse == null || noticeResponse.is_police) {
            onNoVideo();
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("tid", tid);
        extras.putInt("ts", ts);
        worker.executeTask(verifyTaskName, extras, this);
    }

    @Override
    public void onPipRequested() {
        // The host activity enters picture-in-picture, as the single video screen does.
        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getActivity().enterPictureInPictureMode();
        }
    }

    @Override
    public void onStopRequested() {
        // Same guard as onNoVideo, so finish is not requested twice.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().finish();
    }

    @Override
    public void onSkipConfirmed(String tid) {
        // Same gate as onCountdownFinished: a skip only reaches the backend with a notice outside
        // police mode.
        if (noticeResponse == null || noticeResponse.is_police) {
            onNoVideo();
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("tid", tid);
        worker.executeTask(skipTaskName, extras, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller exists only after the player callback, so it may still be null here.
        if (controller != null) {
            controller.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            controller.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Clears leftover focus from the page's views whenever the fragment resumes.
            getView().clearFocus();
        }
        if (controller != null) {
            controller.onResume();
        }
    }

    public void resetController() {
        // These three setters are quiet no-ops until c has built the controller.
        if (controller != null) {
            controller.restartVideo();
        }
    }

    public void setControllerFlag(boolean flag) {
        if (controller != null) {
            // The flag is passed to setMuted.
            controller.setMuted(flag);
        }
    }

    public void setControllerEnabled(boolean flag) {
        if (controller != null) {
            // The flag is passed to setVolumeEnabled.
            controller.setVolumeEnabled(flag);
        }
    }

    public void setListener(EmbedVideoInterface listener) {
        // Without a listener, onNoVideo has nothing to notify.
        this.listener = listener;
    }
}
