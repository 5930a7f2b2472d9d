/*
 * Reacts to package install and removal broadcasts. It clears the installed-apps cache, then looks
 * the package up in SyncTable. For tracked apps it queues a report through InstalledBackend, using
 * the Ad stored as JSON in the row and a status of 2 for an install or 3 for a removal.
 */
package torvito.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import torvito.backend.AdBackend;
import torvito.backend.InstalledBackend;
import torvito.backend.model.Ad;
import torvito.core.Analytics;
import torvito.core.App;
import torvito.core.Logger;
import torvito.database.SyncTable;
import torvito.util.Utils;

import com.orm.query.Condition;
import com.orm.query.Select;

public class InstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.info("InstalledReceiver action=" + action);

        if (action == null) {
            Analytics.logErrorEvent("Log", "installed_receiver", "action == null");
            return;
        }

        // Other actions return here, before the cache clear. Both add and remove clear the cache
        // even when a later check stops processing.
        if (!action.equals(Intent.ACTION_PACKAGE_REMOVED) && !action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            return;
        }
        AdBackend.clearInstalledAppsCache(context);

        Uri data = intent.getData();
        if (data == null) {
            Analytics.logErrorEvent("Log", "installed_receiver", "data == null");
            return;
        }

        // For package: URIs the scheme-specific part is the package name.
        final String appId = data.getEncodedSchemeSpecificPart();
        Logger.info("InstalledReceiver appId=" + appId);

        if (appId == null) {
            Analytics.logErrorEvent("Log", "installed_receiver", "appId == null");
            return;
        }

        SyncTable row = (SyncTable) Select.from(SyncTable.class).where(Condition.prop("app_id").eq(appId)).first();
        Logger.info("InstalledReceiver row.appId="
                + (row != null ? row.getAppId() : "NULL")
                + ", row.status="
                + (row != null ? SyncTable.getStatusDescription(row.getStatus()) : "NULL"));
        // Packages with no row, and rows whose status is 6 or 7, end here without a report.
        if (row == null
                || row.getStatus() == 6
                || row.getStatus() == 7) {
            return;
        }

        // A removal that is part of an update (EXTRA_REPLACING true) is not reported.
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)
                && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }

        // An install is reported only when the package came from the Play Store, the row status is
        // 1 and the install is not a replacement.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            if (!Utils.isInstalledFromPlayStore(appId)) {
                Logger.debug("installed_receiver:not store version");
                return;
            }
            Logger.debug("row.getStatus():" + row.getStatus());
            if (row.getStatus() != 1
                    || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
        }

        // A removal of a tracked row in any status other than 6 or 7 queues status 3. A qualifying
        // install, which always has row status 1, queues status 2.
        int status = action.equals(Intent.ACTION_PACKAGE_ADDED) ? 2 : 3;
        Ad ad = App.getGson().fromJson(row.getJson(), Ad.class);
        InstalledBackend.queueApp(context, ad, status);
        action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED);
    }
}
