// Stand-in for the AdscendMedia offer wall's support API (its server can't be had here): the publisher's
// ids and the call that sends a support message. Nothing is sent, so every message fails as if offline.
package com.synevik.library;

public final class SupportApi {
    public static String publisherId;
    public static String adwallId;
    public static String subId;

    private static final SupportApi INSTANCE = new SupportApi();

    private SupportApi() {
    }

    public static SupportApi getInstance() {
        return INSTANCE;
    }

    public void sendSupportMessage(FeedbackMessage message, String publisherId, String adwallId, String subId,
            ResponseCallback2 callback) {
        callback.onFailure(0, null);
    }
}
