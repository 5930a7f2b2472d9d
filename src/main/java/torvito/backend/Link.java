/*
 * Holds the server endpoint URLs and picks staging or production hosts from
 * Config.useStagingServer. Most URLs are computed once in the static initializer, so the flag must
 * be set before this class is first used; later changes do not affect them. getNoticeUrl instead
 * reads the flag and variant flags on every call. requestUrl sends a plain request to any given
 * URL through the shared Http client.
 */
package torvito.backend;

import torvito.core.Config;
import torvito.core.Http;
import torvito.core.Result;
import torvito.util.Utils;

public class Link {

    public static final String rootUrl;
    public static final String rewardsRootUrl;
    public static final String getAdUrl;
    public static final String cashoutUrl;
    public static final String profileApiUrl;
    public static final String profileUrl;
    public static final String wheelUrl;
    public static final String profileChartUrl;
    public static final String mooplayUrl;
    public static final String cashbackUrl;
    public static final String tasksUrl;
    public static final String taskUrl;
    public static final String manageTaskUrl;
    public static final String redeemDrawsUrl;
    public static final String cashoutVipUrl;
    public static final String moocodeUrl;
    public static final String affiliatesUrl;
    public static final String moofameTagsUrl;
    /**
     * These two fields are not final, unlike the others, so code elsewhere can reassign them after
     * initialization.
     */
    public static String mooplayAffiliatesUrl;
    public static String updateUrl;

    static {
        // The flag is read once here, so every URL set in this block comes from the same
        // environment.
        boolean useStaging = Config.useStagingServer;
        rootUrl  = useStaging ? "https://www.staging.example/ads/?" : "https://www.ads.example/?";
        rewardsRootUrl = useStaging ? "https://www.staging.example/rewards/?" : "https://app.rewards.example/?";
        getAdUrl = useStaging ? "https://www.staging.example/ads/?act=get_ad&" : "https://www.ads.example/get_ad/?";
        cashoutUrl = useStaging ? "https://www.staging.example/rewards/cashout/?" : "https://app.rewards.example/cashout/?";
        profileApiUrl = useStaging ? "https://www.staging.example/ads/?act=profile&" : "https://www.ads.example/profile/?";
        profileUrl = useStaging ? "https://www.staging.example/rewards/profile/?" : "https://app.rewards.example/profile/?";
        wheelUrl = useStaging ? "https://www.staging.example/rewards/wheel/" : "https://app.rewards.example/wheel/";
        profileChartUrl = useStaging ? "http://www.staging.example/rewards/profile/?ty=chart" : "http://app.rewards.example/profile/?ty=chart";
        mooplayUrl = useStaging ? "https://www.staging.example/rewards/mooplay/?" : "https://app.rewards.example/mooplay/?";
        cashbackUrl = useStaging ? "https://www.staging.example/rewards/cashback/?" : "https://app.rewards.example/cashback/?";
        tasksUrl = useStaging ? "https://www.staging.example/rewards/tasks/?" : "https://app.rewards.example/tasks/?";
        taskUrl = useStaging ? "https://www.staging.example/rewards/task/?" : "https://app.rewards.example/task/?";
        manageTaskUrl = useStaging ? "https://www.staging.example/rewards/manage_task/?" : "https://app.rewards.example/manage_task/?";
        redeemDrawsUrl = useStaging ? "https://www.staging.example/rewards/redeem_draws/?" : "https://app.rewards.example/redeem_draws/?";
        cashoutVipUrl = useStaging ? "https://www.staging.example/rewards/cashout/?ty=moolocker&cty=moocash_vip&shw=options" : "https://app.rewards.example/cashout/?ty=moolocker&cty=moocash_vip&shw=options";
        moocodeUrl = useStaging ? "https://www.staging.example/rewards/moocode/" : "https://app.rewards.example/moocode/";
        affiliatesUrl = useStaging ? "https://www.staging.example/rewards/affiliates/?op=get_affiliates&view=json" : "https://app.rewards.example/affiliates/?op=get_affiliates&view=json";
        moofameTagsUrl = useStaging ? "https://www.staging.example/rewards/moofame_tags/" : "https://app.rewards.example/moofame_tags/";
        mooplayAffiliatesUrl = useStaging ? "https://www.staging.example/rewards/mooplay_affiliates/?" : "https://app.rewards.example/mooplay_affiliates/?";
        updateUrl = useStaging ? "https://www.staging.example/rewards/update/?" : "https://app.rewards.example/update/?";
    }

    /**
     * Builds the notice endpoint per call. The variant flags are checked in order, and the first
     * true one sets a fixed app value, with rpi carrying this package's name. Without a matching
     * variant, app is the package name itself. The version name and JSON view parameter are
     * appended to every URL.
     */
    public static String getNoticeUrl() {
        boolean useStaging = Config.useStagingServer;

        String url = (useStaging ? "https://www.staging.example/rewards/notice/?" : "https://app.rewards.example/notice/?");

        if (Config.isVariantI) {
            url += "app=com.moo.joy.ares&rpi=" + Utils.getPackageName();
        } else if (Config.isVariantC) {
            url += "app=com.moo.joy&rpi=" + Utils.getPackageName();
        } else if (Config.isVariantH) {
            url += "app=com.moo.cash.ares&rpi=" + Utils.getPackageName();
        } else if (Config.isVariantE) {
            url += "app=com.moolocker&rpi=" + Utils.getPackageName();
        } else if (Config.isVariantN) {
            url += "app=com.moo.cash.dino&rpi=" + Utils.getPackageName();
        } else if (Config.isVariantA) {
            url += "app=com.moo.cash.hydra&rpi=" + Utils.getPackageName();
        } else {
            url += "app=" + Utils.getPackageName();
        }
        url += "&ver=" + Utils.getAppVersionName();
        url += "&view=json";
        return url;
    }

    /**
     * Sends the request with no parameters or tag and returns the Http Result as is.
     */
    public static Result requestUrl(String url) {
        return Http.createRequest().url(url).execute();
    }
}
