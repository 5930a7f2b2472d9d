// Stand-in for the YouTube player engine (a fork of android-youtube-player) under the short name the
// code calls: AbstractYouTubePlayerListener, a player listener whose callbacks do nothing until
// overridden.
package com.synevik.library;

public abstract class tg {

    /** onStateChange */
    public void b(vd1 state) {
    }

    /** onCurrentSecond */
    public void h(float second) {
    }

    /** onReady: the player page is loaded and a video may be loaded into it. */
    public void e() {
    }

    /** onError */
    public void l(ud1 error) {
    }
}
