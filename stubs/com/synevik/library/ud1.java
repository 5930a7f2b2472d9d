// Stand-in for the YouTube player engine (a fork of android-youtube-player) under the short name the
// code calls: PlayerError, the errors the player reports to its listeners (with the fork's
// ERROR_VIDEO_LIVE_OFFLINE).
package com.synevik.library;

public enum ud1 {
    UNKNOWN, INVALID_PARAMETER_IN_REQUEST, HTML_5_PLAYER, VIDEO_NOT_FOUND, VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER,
    ERROR_VIDEO_LIVE_OFFLINE
}
