/*
 * Decides from the system usage statistics whether an installed app has actually been used, for
 * the cached notice's fail_postback_gem rule. The static prefs object, created by the constructor
 * or by the static methods that take a context, holds is_activity_found. openUsageAccessSettings
 * clears that flag when the settings screen can't be opened, and from then on usage tracking
 * counts as disabled. hasUsageAccess and hasUsedRecently both return true when tracking is
 * disabled, so such devices pass. Instances keep the context and UsageStatsManager for the query
 * methods.
 */
package torvito.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.core.Analytics;
import torvito.core.Logger;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import java.util.List;

public class AppUsageStateManager {

    private final NoticeResponse notice;

    private UsageStatsManager usageStatsManager;
    private final Context context;
    /**
     * Shared by all instances and static calls. isActivityFound reads it without a null check, so
     * one of the initialising paths must run first.
     */
    private static SharedPreferencesUtil prefs;

    @SuppressLint("WrongConstant")
    public AppUsageStateManager(Context context) {
        this.context = context;
        // The USAGE_STATS_SERVICE constant exists only from API 22, so older versions look the
        // service up by its string name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        } else {
            usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
        }
        notice = NoticeBackend.getCachedNotice();
        if(prefs == null) {
            prefs = new SharedPreferencesUtil(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageAccess(Context context) {
        if(prefs == null) {
            prefs = new SharedPreferencesUtil(context);
        }
        // Without usage tracking there is nothing to ask for
        if(!isUsageTrackingEnabled()) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts, so default,
        // ignored and errored modes all mean no access.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Scans this app's declared permissions for any name containing PACKAGE_USAGE_STATS; a lookup
     * failure yields false.
     */
    private static boolean requestsUsageStatsPermission(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(Utils.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String string : info.requestedPermissions)
                if (string.contains("PACKAGE_USAGE_STATS")) {
                    return true;
                }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isUsageTrackingEnabled() {
        NoticeResponse cachedNotice = NoticeBackend.getCachedNotice();
        // Tracking is on only when a notice is cached, its fail_postback_gem item is enabled, and
        // the usage-access screen has not been recorded as missing.
        return cachedNotice != null && cachedNotice.fail_postback_gem.enable && isActivityFound();
    }

    private static boolean isActivityFound() {
        // Defaults to true, so a fresh install assumes the settings screen exists.
        return prefs.getBoolean("is_activity_found",true);
    }

    /**
     * Both failures record the screen as unavailable, which disables usage tracking from then on.
     * A SecurityException is also reported to analytics with the device model.
     */
    public static void openUsageAccessSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if(prefs == null) {
                prefs = new SharedPreferencesUtil(context);
            }
            prefs.putBoolean2("is_activity_found", false);
        } catch (SecurityException s) {
            if(prefs == null) {
                prefs = new SharedPreferencesUtil(context);
            }
            prefs.putBoolean2("is_activity_found", false);
            Analytics.logGaEvent("History","App Usage",Build.MODEL);
        }
    }

    public long getFirstInstallTime(Context context,String packageName) {
        try {
            // Returns 0 for an unknown package, and getForegroundTime treats 0 as nothing to
            // query.
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public long getForegroundTime(String packageName) {
        long foregroundTime = 0;
        if(usageStatsManager == null || context == null) {
            return foregroundTime;
        }
        if(!isActivityFound()) {
            return foregroundTime;
        }
        if (!AppUsageStateManager.hasUsageAccess(context)) {
            return foregroundTime;
        }
        long installedTime = getFirstInstallTime(context,packageName);

        if(installedTime > 0) {
            // Querying from the first install time up to now limits the buckets to the app's
            // lifetime; an empty list leaves the result at 0.
            List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, installedTime, System.currentTimeMillis());
            for (UsageStats usageStats : usageStatsList) {
                // Matching yearly buckets used after install are summed.
                if (usageStats.getPackageName().equals(packageName) && usageStats.getLastTimeUsed() > installedTime) {
                    foregroundTime += usageStats.getTotalTimeInForeground();
                }
            }
            return foregroundTime;
        }

        return foregroundTime;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean hasUsedRecently(String packageName,long startTime) {

        if(!isUsageTrackingEnabled()) {
            return true;
        }

        if (context == null || usageStatsManager == null) {
            return false;
        }

        if (!AppUsageStateManager.hasUsageAccess(context)) {
            return false;
        }
        // startTime is in seconds and is converted to milliseconds here and in the filter below,
        // so 1,000 s becomes 1,000,000 ms.
        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startTime * 1000, System.currentTimeMillis());
        long usedForeground = 0;
        boolean used = false;

        for (UsageStats usageStats : usageStatsList) {

            if (usageStats.getPackageName().equals(packageName) && usageStats.getLastTimeUsed() > startTime * 1000) {
                Logger.debug(packageName+"\t" + getMinutes(usageStats.getTotalTimeInForeground()));
                Logger.debug("startTime:" + startTime);

                usedForeground += usageStats.getTotalTimeInForeground();
                used = true;
            }
        }
        // Usage must exist and, after truncation to whole minutes, reach the notice's
        // min_use_minute. For example, 179,000 ms is 2 minutes, so a minimum of 3 fails.
        if (!used || getMinutes(usedForeground) < NoticeBackend.getCachedNotice().fail_postback_gem.min_use_minute) {
            return false;
        }
        return true;
    }

    private int getMinutes(long time) {
        // Whole minutes, e.g. 3,900,000 ms gives 65.
        return (int) (time / (1000 * 60));
    }

    /**
     * Reports only whether the manifest declares the permission; whether the user has granted
     * access is checked by hasUsageAccess.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        return requestsUsageStatsPermission(context);
    }

}
