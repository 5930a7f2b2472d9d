// Stand-in for the MoPub ads SDK: rewarded videos with no ad server. Once the SDK is initialized, a
// load readies one stand-in video for the ad unit; showing it reports started, completed (rewarded)
// and closed. Before initialization a load fails. Events arrive on the main thread.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    public static synchronized void setRewardedVideoListener(MoPubRewardedVideoListener videoListener) {
        listener = videoListener;
    }

    public static void loadRewardedVideo(final String adUnitId, MoPubRewardedVideoManager.RequestParameters parameters) {
        final boolean ready = MoPub.isSdkInitialized();
        if (ready) {
            synchronized (MoPubRewardedVideos.class) {
                loaded.add(adUnitId);
            }
        }
        main.post(() -> {
            MoPubRewardedVideoListener current = currentListener();
            if (current == null) {
                return;
            }
            if (ready) {
                current.onRewardedVideoLoadSuccess(adUnitId);
            } else {
                current.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NOT_INITIALIZED);
            }
        });
    }

    public static synchronized boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        final boolean had;
        synchronized (MoPubRewardedVideos.class) {
            had = loaded.remove(adUnitId);
        }
        main.post(() -> {
            MoPubRewardedVideoListener current = currentListener();
            if (current == null) {
                return;
            }
            if (!had) {
                current.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                return;
            }
            current.onRewardedVideoStarted(adUnitId);
            current.onRewardedVideoCompleted(Collections.singleton(adUnitId), MoPubReward.success());
            current.onRewardedVideoClosed(adUnitId);
        });
    }

    private static synchronized MoPubRewardedVideoListener currentListener() {
        return listener;
    }
}
