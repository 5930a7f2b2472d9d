package moo.locker.core;

/**
 * Configuration of Moo Locker, set by the host app through Locker.
 */
public class Config {
    private static final String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";

    private String mFanNativeId;
    private String mAnalyticsId;
    private String mMopubAdUnit;

    public static String getFacebookPageId() {
        return FACEBOOK_PAGE_ID;
    }

    public void setFanNativeId(String id) {
        mFanNativeId = id;
    }

    public void setAnalyticsId(String id) {
        mAnalyticsId = id;
    }

    public void setMopubAdUnit(String adUnit) {
        mMopubAdUnit = adUnit;
    }
}
