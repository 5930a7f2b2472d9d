package com.synevik.library;

/**
 * EventBus event of the screenshot flow: the flow's answer came back ("screenshot_respond_receiver"). On success
 * the running ScreenshotService takes the screenshot; otherwise the flow is over.
 */
public class g21 {
    public final boolean success;

    public g21(boolean success) {
        this.success = success;
    }
}
