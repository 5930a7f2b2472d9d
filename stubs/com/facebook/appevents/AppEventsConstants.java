// Stand-in for the Facebook SDK (app events): the standard event names the app logs.
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_NAME_ACTIVATED_APP = "activated_app";
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "completed_registration";
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "completed_tutorial";
}
