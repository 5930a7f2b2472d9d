package moo.locker.backend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import moo.locker.backend.model.AdsResponse;
import moo.locker.backend.model.LockscreenGigsResponse;
import moo.locker.core.App;
import moo.locker.core.Error;
import moo.locker.core.Http;
import moo.locker.core.Result;
import moo.locker.util.SharedPreferencesUtil;
import moo.locker.util.Utils;

/**
 * Builds request parameters and fetches lockscreen gigs and ads. Each outcome is wrapped in a
 * Result, with an Error code on failure.
 */
public class AdBackend {
    private static final int AD_TYPE = 1;
    private static final int AD_ALL = 2;
    private static final int AD_OFFERS = 3;
    private static final String TASK_GET_AZ_ADS = "task_get_az_ads";
    private static final String TASK_GET_LOCKSCREEN_GIGS = "task_get_lockscreen_gigs";
    private static final String INSTALLED_APPS = "installed_apps";
    private final Context mContext;
    private final SharedPreferencesUtil mPref;

    public static final String PREF_TEST_AUTO_REDIRECT_PAGE = "test_auto_redirect_page";

    public AdBackend(Context context) {
        mContext = context;
        mPref = new SharedPreferencesUtil(context);
    }

    /**
     * Only the manifest declaration is checked; the runtime grant is not inspected.
     */
    public static boolean isMissingUsagePermission(Context context) {

        return (!checkPermissionAdded(context));
    }

    private static boolean checkPermissionAdded(Context context) {
        boolean granted = false;
        try {
            // Determine if the usage stats permission is requested in the manifest
            String[] requestedPermissions = context.getPackageManager()
                    .getPackageInfo(Utils.getAppId(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // This is a substring match, so any declared permission whose name contains
            // PACKAGE_USAGE_STATS counts.
            for (String permission : requestedPermissions) {
                if (permission.contains("PACKAGE_USAGE_STATS")) {
                    granted = true;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return granted ;
    }

    public static String getDeviceInstalledApps() {
        String result;
        Set<String> pkgAppsList = new HashSet<>();
        Context context = App.getInstance();
        PackageManager packageManager = context.getPackageManager();
        for (ApplicationInfo info : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            pkgAppsList.add(info.packageName);
        }

        // Strips the brackets and spaces from Set.toString() before encrypting, so "[a, b]"
        // becomes "a,b".
        result = Utils.encrypt(pkgAppsList.toString()
                .replaceAll("\\[|\\]","").replaceAll(" ", ""));
        return result;
    }

    /**
     * An unknown type yields just the "AdBackend." prefix.
     */
    private static String getTag(int type) {
        String tag = "AdBackend.";
        switch (type) {
            case AD_TYPE :
                tag += "getAd";
                break;
            case AD_ALL :
                tag += "getAllAd";
                break;
            case AD_OFFERS :
                tag += "offers";
                break;
        }
        return tag;
    }

    /**
     * There are two parameter sets. The lockscreen gig task sends app_use, the debug flag and the
     * skip lists. Every other task sends device, identity and ad-count fields, and link matters
     * only on that path.
     */
    private Map<String, String> getParams(String task, int link) {
        Map<String, String> params = new HashMap<>();
        params.put("view", "json");
        if(task.equals(TASK_GET_LOCKSCREEN_GIGS)) {
            // "1" when the usage stats permission is declared in the manifest, otherwise "0".
            params.put("app_use", !AdBackend.isMissingUsagePermission(mContext) ? "1" : "0");
            if(mPref.getBooleanValue(PREF_TEST_AUTO_REDIRECT_PAGE, false)) {
                params.put("dbg", "1");
            }

            params.put("op", "lockscreen_gig");
            // Stored ids are sent comma-joined. An empty set adds no key at all.
            Set<String> gids = mPref.getStringSetValue("skip_gig_featured", new HashSet<>());
            if(gids.size() > 0) {
                params.put("skip_gid", TextUtils.join(",", gids));
            }
            Set<String> cids = mPref.getStringSetValue("skip_gig_task", new HashSet<>());
            if(cids.size() > 0) {
                params.put("skip_cid", TextUtils.join(",", cids));
            }
        }
        else {
            params.put("v", "2");
            params.put("app_type", Utils.getAppType());
            params.put("fkw", getSystemInstalledApps());

            String udid = Utils.getUDID();
            String adid = Utils.getAdvertisingId();
            String app = Utils.getAppId(App.getInstance());

            // Identifiers are sent only when present and non-empty, so a missing value means the
            // key is absent rather than empty.
            if (udid != null && !udid.isEmpty())
                params.put("udid", udid);
            if (adid != null && !adid.isEmpty())
                params.put("adid", adid);
            if (app != null && !app.isEmpty())
                params.put("app", app);

            // A single-ad request asks for 1. List and offer requests ask for 24 and set prv. Any
            // other link value sends no ads key.
            if (link == AD_TYPE) {
                params.put("ads", "1");
            } else if (link == AD_ALL || link == AD_OFFERS) {
                params.put("prv", "1");
                params.put("ads", "24");
            }
            params.put("grp", "mc");

            if(mPref.getBooleanValue("is_double_coin_started", false)) {
                params.put("dbc", "1");
            }

            params.put("mdl", Utils.getDeviceName());
        }

        return params;
    }

    /**
     * Synchronized on the class, so concurrent parameter builds run this method one at a time.
     */
    private static synchronized String getSystemInstalledApps() {
        String result;
        Set<String> pkgAppsList = new HashSet<>();
        Context context = App.getInstance();
        PackageManager packageManager = context.getPackageManager();
        // A MAIN intent with no category matches every main activity. The set keeps each package
        // only once.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        List<ResolveInfo> resolveInfo = null;
        try {
            resolveInfo = packageManager
                    .queryIntentActivities(intent, 0);
        }
        catch (RuntimeException e) {}

        if(resolveInfo != null) {
            for (ResolveInfo resolvePack : resolveInfo) {
                pkgAppsList.add(resolvePack.activityInfo.applicationInfo.packageName);
            }
        }
        // HashSet order is unspecified, so the joined string may differ between calls for the same
        // apps.
        result = Utils.encrypt(TextUtils.join(",", pkgAppsList));

        return result;
    }

    /**
     * Returns OFFLINE without sending a request. A failed request or a null body maps to NETWORK;
     * JSON that cannot be parsed maps to DATA.
     */
    public Result getFeaturedTasks() {
        if(!Utils.isOnline())
            return new Result(Error.OFFLINE);
        Result result = Http.request()
                .url(Link.GIGS_URL)
                .tag(TASK_GET_LOCKSCREEN_GIGS)
                .post(getParams(TASK_GET_LOCKSCREEN_GIGS, 0))
                .send();
        if(result.isSuccess()) {
            String json = (String) result.getResult();
            LockscreenGigsResponse resp = null;
            if (json != null) {
                try {
                    resp = App.gson().fromJson(json, LockscreenGigsResponse.class);
                } catch (JsonSyntaxException e) {

                }
                if (resp != null) {
                    result = new Result(null, resp);
                }
                else
                    result = new Result(Error.DATA);
            }
            else
                result = new Result(Error.NETWORK);
        }
        else
            result = new Result(Error.NETWORK);

        return result;
    }

    public Result getItem() {
        if(!Utils.isOnline())
            return  new Result(Error.OFFLINE);

        Result result;
        result = Http.request()
                .disableUpdateCookie()
                .url(Link.AD_DATA_URL)
                .post(getParams(TASK_GET_AZ_ADS, AD_TYPE))
                .tag(getTag(AD_TYPE))
                .send();

        if(result.isSuccess()) {
            String json = (String) result.getResult();
            AdsResponse resp = null;
            // A literal "null" body, in any case, maps to EMPTY. Parsed JSON with success false
            // maps to DATA.
            if (!json.equalsIgnoreCase("null")) {
                try {
                    resp = App.gson().fromJson(json, AdsResponse.class);
                } catch (JsonSyntaxException e) {
                }
                if (resp != null && resp.success) {
                    result = new Result(null, resp);
                } else
                    result = new Result(Error.DATA);
            }
            else
                result = new Result(Error.EMPTY);
        }
        else
            result = new Result(Error.NETWORK);

        return result;
    }

    /**
     * Clears the installed_apps key from the default shared preferences.
     */
    public static void resetInstalledApps(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().remove(INSTALLED_APPS).apply();
    }
}
