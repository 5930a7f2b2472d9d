// Stand-in for the YouTube player engine (a fork of android-youtube-player) under the short name the
// code calls: YouTubePlayer. It shows and plays nothing, but keeps a video's clock as a player does:
// on load it reports VIDEOSTART, BUFFERING and PLAYING, then the current second once a second on the
// main thread, and ENDED after DURATION_SECONDS; pause and play stop and restart the clock.
package com.synevik.library;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class z42 {

    /** Every video is this long (there is no real video to read a length from). */
    public static final int DURATION_SECONDS = 600;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<tg> listeners = new ArrayList<>();
    private final Runnable tick = this::tick;
    private String videoId;
    private float second;
    private boolean playing;
    private boolean muted;

    /** addListener */
    public boolean g(tg listener) {
        return !listeners.contains(listener) && listeners.add(listener);
    }

    /** loadVideo: plays the video from startSeconds. */
    public void h(String videoId, float startSeconds) {
        stop();
        this.videoId = videoId;
        second = startSeconds;
        report(vd1.VIDEOSTART);
        report(vd1.BUFFERING);
        play();
    }

    /** play */
    public void c() {
        if (videoId != null && !playing && second < DURATION_SECONDS) {
            play();
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            handler.removeCallbacks(tick);
            report(vd1.PAUSED);
        }
    }

    /** mute (true) or unMute (false) */
    public void b(boolean mute) {
        muted = mute;
    }


    /** Called by the view when the page is cleared: the video is gone without an ENDED. */
    public void stop() {
        playing = false;
        videoId = null;
        handler.removeCallbacks(tick);
    }

    /** Called by the view once its page has loaded. */
    public void ready() {
        for (tg listener : new ArrayList<>(listeners)) {
            listener.e();
        }
    }

    private void play() {
        playing = true;
        report(vd1.PLAYING);
        handler.postDelayed(tick, 1000);
    }

    private void tick() {
        if (!playing) {
            return;
        }
        second = Math.min(second + 1, DURATION_SECONDS);
        for (tg listener : new ArrayList<>(listeners)) {
            listener.h(second);
        }
        if (second >= DURATION_SECONDS) {
            playing = false;
            report(vd1.ENDED);
        } else {
            handler.postDelayed(tick, 1000);
        }
    }

    private void report(vd1 state) {
        for (tg listener : new ArrayList<>(listeners)) {
            listener.b(state);
        }
    }
}
