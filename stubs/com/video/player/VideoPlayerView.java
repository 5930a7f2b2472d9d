// Stand-in for the video player view (a YouTubePlayerView of a fork of android-youtube-player, with a
// page loader for embedded videos): a plain FrameLayout holding the app's custom controls. It loads
// no page and shows no video; its player (z42) keeps the video's clock and reports to the listeners.
package com.video.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.synevik.library.b52;
import com.synevik.library.z42;

public class VideoPlayerView extends FrameLayout implements DefaultLifecycleObserver {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final z42 player = new z42();
    private b52 initListener;

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the given layout over the player and returns it. */
    public View inflateCustomPlayerUi(int layoutId) {
        removeAllViews();
        return LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    /** The listener is given the player on the main thread, once. */
    public void initialize(b52 listener, boolean handleNetworkEvents) {
        initListener = listener;
        handler.post(() -> listener.c(player, null));
    }

    /** Loads a video's page (its URL, or its HTML when given); once loaded the player is ready. */
    public void loadVideo(String url, String html) {
        player.stop();
        handler.post(() -> {
            player.ready();
            if (initListener != null) {
                initListener.onVideoLoaded();
            }
        });
    }

    public void stop() {
        player.stop();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        handler.removeCallbacksAndMessages(null);
        player.stop();
    }
}
