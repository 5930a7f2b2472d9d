package moo.locker.backend;

import moo.locker.core.App;
import moo.locker.util.Utils;

/**
 * Endpoint URLs and app-variant flags, all fixed at class load from the app id and
 * App.IS_UPLOADHUB.
 */
public class Link {
    /**
     * Not final, but the URL constants below read it once during static initialization. Changing
     * it later does not change them.
     */
    public static boolean USE_UPLOADHUB = App.IS_UPLOADHUB;
    public static final boolean IS_MAIN = Utils.getAppId().equals("com.moo.cash.athena");
    public static final boolean IS_CASH_PLUS = Utils.getAppId().equals("com.jazz.myapp");
    public static final boolean IS_JOY_PLUS = Utils.getAppId().equals("com.lazy.joy");
    public static final boolean IS_JOY = Utils.getAppId().equals("com.moo.joy.apollo");
    public static final boolean IS_MOOBUCKS = Utils.getAppId().equals("com.moo.bucks");
    public static final boolean IS_HYDRA = Utils.getAppId().equals("com.moo.booster.thor")
            || Utils.getAppId().equals("com.moo.fame.thor")
            || Utils.getAppId().equals("com.moo.prepaid.thor")
            || Utils.getAppId().equals("com.moo.btc.thor")
            || Utils.getAppId().equals("com.moo.gamer")
            || Utils.getAppId().equals("com.moo.donation.thor");
    public static final boolean IS_MOOJOY = IS_JOY || IS_JOY_PLUS;
    public static final boolean IS_MOOCASH = IS_MAIN || IS_CASH_PLUS;
    public static final boolean IS_PLUS = IS_JOY_PLUS || IS_CASH_PLUS;



    public static final String DOMAIN_URL = USE_UPLOADHUB ?
            "https://www.relay-host.example/ads/?" :
            "https://www.ads-host.example/?";
    public static final String MOOCASH_DOMAIN_URL = USE_UPLOADHUB ?
            "https://www.relay-host.example/rewards/?" :
            "https://app.rewards-host.example/?";
    public static final String AD_DATA_URL = USE_UPLOADHUB ?
            "https://www.relay-host.example/ads/?act=get_ad&" :
            "https://www.ads-host.example/get_ad/?";
    public static final String SEARCH_URL = USE_UPLOADHUB ?
            "https://www.relay-host.example/rewards/lockscreen_search/?" :
            "https://app.rewards-host.example/lockscreen_search/?";
    public static final String INSTALLED_LINK = USE_UPLOADHUB ?
            "https://www.relay-host.example/ads/?act=profile&" :
            "https://www.ads-host.example/profile/?";
    public static final String GIGS_URL = USE_UPLOADHUB ?
            "https://www.relay-host.example/rewards/tasks/?" :
            "https://app.rewards-host.example/tasks/?";
    /**
     * Runs during static initialization. It depends on USE_UPLOADHUB and the IS_* flags being
     * declared above it; if it were moved earlier, it would read them as false.
     */
    public static final String NOTICE_URL = getNoticeUrl();
    public static String MOO_UPDATE_URL = USE_UPLOADHUB ?
            "https://www.relay-host.example/rewards/update/?" :
            "https://app.rewards-host.example/update/?";

    /**
     * The groups are matched by distinct app ids. Any variant not listed gets 0.
     */
    public static int getLockscreenDelaySecond() {
        if(IS_MOOCASH) {
            return 0;
        }
        else if(IS_MOOJOY) {
            return 250;
        }
        else if(IS_MOOBUCKS) {
            return 500;
        }

        return 0;
    }

    public static String getNoticeUrl() {
        String result = USE_UPLOADHUB ? "https://www.relay-host.example/rewards/notice/?" :
                "https://app.rewards-host.example/notice/?";
        // The first matching flag picks the app value, and rpi carries the real app id. The
        // fallback sends only the real app id as app.
        result += IS_JOY_PLUS ? "app=com.moo.joy.ares&rpi=" + Utils.getAppId() :
                IS_CASH_PLUS ? "app=com.moo.cash.ares&rpi=" + Utils.getAppId() :
                IS_MAIN ? "app=com.moolocker&rpi=" + Utils.getAppId() :
                IS_JOY ? "app=com.moo.joy&rpi=" + Utils.getAppId() :
                IS_HYDRA ? "app=com.moo.cash.hydra&rpi=" + Utils.getAppId() :
                        "app=" + Utils.getAppId();
        result += "&ver=" + Utils.getAppVersion();
        return result;
    }

}
