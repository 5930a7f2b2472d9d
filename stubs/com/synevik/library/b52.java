// Stand-in for the YouTube player engine (a fork of android-youtube-player) under the short name the
// code calls: the listener given to VideoPlayerView.initialize, told once when the player exists and
// each time a video page has been loaded.
package com.synevik.library;

public interface b52 {

    /** The player is made: listeners may be added to it. */
    void c(z42 player, String videoId);

    /** A video page given to VideoPlayerView.loadVideo has been loaded. */
    default void onVideoLoaded() {
    }
}
