// Stand-in for the YouTube player engine (a fork of android-youtube-player) under the short name the
// code calls: PlayerState, the states the player reports to its listeners (with the fork's VIDEOSTART
// and OFFLINE).
package com.synevik.library;

public enum vd1 {
    UNSTARTED, VIDEOSTART, BUFFERING, VIDEO_CUED, PLAYING, PAUSED, ENDED, OFFLINE
}
