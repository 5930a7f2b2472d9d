/*
 * Loads the app notice (update information) from the backend, caches its raw JSON in shared
 * preferences and serves that cache later. fetchNotice first asks getStoreStatus whether the
 * package's Play Store page loads, appends the answer to the notice URL, then parses and stores
 * the reply; getCachedNotice re-reads that stored string. Both paths pass through withDefaults, so
 * the listed fields are never null for callers. isNewerVersion compares a server version against
 * the current one.
 */
package torvito.backend;

import torvito.backend.model.AdItem;
import torvito.backend.model.FailPostbackGem;
import torvito.backend.model.NoticeResponse;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Error;
import torvito.core.Http;
import torvito.core.Result;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

public class NoticeBackend {

    /**
     * Returns null when nothing is cached or the cached text does not parse.
     */
    public static NoticeResponse getCachedNotice() {
        String stringCache = new SharedPreferencesUtil(App.getInstance()).getString("update_response", null);
        NoticeResponse response = null;
        try {
            response = App.getGson().fromJson(stringCache, NoticeResponse.class);
        } catch (JsonSyntaxException e) {
        }
        if (response != null) {
            return (NoticeResponse) withDefaults(response).getData();
        }
        return null;
    }

    // Compares dotted version strings part by part; a missing part counts as 0.
    public static boolean isNewerVersion(String currentVersion, String serverVersion) {
        if (serverVersion != null && !serverVersion.equals(currentVersion)) {
            String[] vals1 = serverVersion.split("\\.");
            String[] vals2 = currentVersion.split("\\.");
            // Example: server 1.10 and current 1.2 compare 1 with 1, then 10 with 2, so the result
            // is true.
            for (int i = 0; i < Math.max(vals2.length, vals1.length); i++) {
                int v1 = 0;
                int v2 = 0;
                try {
                    // Any part that is not a number throws NumberFormatException out of the
                    // method.
                    v1 = Integer.parseInt(vals1[i]);
                    v2 = Integer.parseInt(vals2[i]);
                } catch (IndexOutOfBoundsException e) {
                }
                if (v1 > v2) {
                    return true;
                }
                if (v1 < v2) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Changes the passed object in place, filling null fields with empty objects and java_encrypt
     * with v1.
     */
    private static Result withDefaults(NoticeResponse noticeResponse) {
        if (noticeResponse.adcolony_video == null) {
            noticeResponse.adcolony_video = new AdItem();
        }
        if (noticeResponse.fail_postback_gem == null) {
            noticeResponse.fail_postback_gem = new FailPostbackGem();
        }
        if (noticeResponse.code == null) {
            noticeResponse.code = new AdItem();
        }
        if (noticeResponse.java_encrypt == null) {
            noticeResponse.java_encrypt = "v1";
        }
        return new Result(null, noticeResponse);
    }

    /**
     * Makes a blocking request to the package's Play Store page. It returns 1 only when the page
     * loads and this is not the alternate analytics build; otherwise it returns 0.
     */
    public int getStoreStatus(String packageName) {
        boolean isAppOnStore = Http.createRequest().url("https://play.google.com/store/apps/details?id=" + packageName).tag("google").execute().isSuccess();
        if (isAppOnStore && !Config.isAltAnalyticsBuild) {
            return 1;
        }
        return 0;
    }

    public Result fetchNotice() {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(App.getInstance());
        if (Utils.isNetworkConnected()) {
            // The store check runs before the notice request, and skipCache makes sure a fresh
            // notice is fetched.
            Result ret = Http.createRequest().url(Link.getNoticeUrl() + "&app_in_store=" + getStoreStatus(Utils.getPackageName())).params(new HashMap<String, String>()).skipCache().tag(getTag(1)).execute();
            if (ret.isSuccess()) {
                String jsonStr = (String) ret.getData();
                if (jsonStr != null) {
                    NoticeResponse response = null;
                    try {
                        response = App.getGson().fromJson(jsonStr, NoticeResponse.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (response != null) {
                        // The raw JSON is stored before defaults are applied, which is why
                        // getCachedNotice applies them again. The timestamp is in seconds.
                        prefs.putString2("update_response", jsonStr);
                        prefs.putInt2("update_timestamp", Utils.currentTimeSeconds());
                        return withDefaults(response);
                    }
                    return new Result(Error.DATA);
                }
            }
            return new Result(Error.NETWORK);
        }
        return new Result(Error.OFFLINE);
    }

    /**
     * Only type 1 is used in this class.
     */
    private String getTag(int type) {
        String tag = "NoticeBackend.";
        if (type == 1) {
            return tag + "get.tag";
        }
        return tag;
    }
}
