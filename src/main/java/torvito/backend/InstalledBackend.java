/*
 * Reports ad install, open, skip and uninstall events to the profile API, and records per-app sync
 * state in a local table. The post methods build request parameters from a bundle of ad fields,
 * keyed by an integer status (3 install, 7 open, 6 skip, 4 uninstall). They run the request on the
 * calling thread and map the reply to a Result: OFFLINE without a network, the HTTP failure as is,
 * DATA for an unparsable or unexplained failure, CUSTOM with the server message, or success with
 * the response. queueApp and queueAppById decide whether a status change is stored, and
 * updateAndQueueSync saves it. For statuses 2, 3, 5 and 7, while connected, it schedules one
 * unique SyncService work request.
 */
package torvito.backend;

import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import torvito.backend.model.Ad;
import torvito.backend.model.Response;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Error;
import torvito.core.Http;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.database.SyncTable;
import torvito.fragment.ProfileHistoryTabFragment;
import torvito.service.SyncService;
import torvito.util.Utils;

import com.google.gson.JsonSyntaxException;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InstalledBackend {

    /**
     * The values are copied into a bundle so that buildInstalledParams can read them by key. sid
     * is the query parameter of that name in the ad's tracking link, and it is left out when the
     * link is null. A null country code is sent as "-".
     */
    private static Bundle buildInstalledBundle(Ad ad, int dataType) {
        Bundle bundle = new Bundle();
        bundle.putString("aid", ad.ad_id);
        if (ad.tracking_link != null) {
            bundle.putString("sid", (new UrlQuerySanitizer(ad.tracking_link).getValue("sid")));
        }
        bundle.putString("pt", ad.campaign_name);
        bundle.putString("dt", String.valueOf(dataType));
        String countryCode2 = Utils.getCountryCode2();
        bundle.putString("ct", countryCode2 == null ? "-" : countryCode2);

        return bundle;
    }

    /**
     * Status 3, 6 or 7 selects the op and sends all ad and device fields. Status 4 sends only the
     * op, aid and sid. Any other status sends just view, did and app.
     */
    private static Map<String, String> buildInstalledParams(int status, Bundle data) {
        Map<String, String> params = new HashMap<>();
        params.put("view", "json");
        params.put("did", Utils.androidId());
        if (status == 3 || status == 6 || status == 7) {
            params.put("op", status == 3 ? "post_new_install_data" : status == 7 ? "open_ad" : "skip_ad");
            params.put("aid", data.getString("aid"));
            params.put("sid", data.getString("sid"));
            params.put("pt", data.getString("pt"));
            params.put("dt", data.getString("dt"));
            params.put("ct", data.getString("ct"));
            params.put("ln", Utils.getLanguageCode());
            params.put("app_type", Utils.getSecurityStatus());
            params.put("pm", Utils.getDeviceModel());
        } else if (status == 4) {
            params.put("op", "delete_installed_ad");
            params.put("aid", data.getString("aid"));
            params.put("sid", data.getString("sid"));
        }
        params.put("app", Utils.getPackageName());

        return params;
    }

    /**
     * Unlike postOpenedApp, this request never carries the rtn or dbg flags.
     */
    public static Result postNewInstalledApp(Ad ad, int dataType) {
        Result result;
        if (Utils.isNetworkConnected()) {
            Logger.log("InstalledBackend postNewInstalledApp, ad.app_id=" + ad.app_id);
            String tag = getLogTagForStatus(3);
            Bundle data = buildInstalledBundle(ad, dataType);
            Result http = Http.createRequest().url(Link.profileApiUrl).params(buildInstalledParams(3, data)).tag(tag).execute();
            if (http.isSuccess()) {
                String json = (String) http.getData();
                Response response = null;
                try {
                    response = App.getGson().fromJson(json, Response.class);
                } catch (JsonSyntaxException e) {
                    // Ignore any error and return Data error later
                }
                if (response == null) {
                    result = new Result(Error.DATA);
                } else if (response.success) {
                    result = new Result(null, response);
                } else if (response.message != null && !response.message.isEmpty()) {
                    result = new Result(Error.CUSTOM, response.message);
                } else {
                    result = new Result(Error.DATA);
                }
            } else {
                result = http;
            }
        } else {
            result = new Result(Error.OFFLINE);
        }
        return result;
    }

    public static Result postOpenedApp(Ad ad, int dataType, boolean returnEarnedMoo) {
        Result result;
        if (Utils.isNetworkConnected()) {
            Logger.log("InstalledBackend postOpenedApp, ad.app_id=" + ad.app_id);
            String tag = getLogTagForStatus(7);
            Bundle data = buildInstalledBundle(ad, dataType);
            Map<String, String> params = buildInstalledParams(7, data);
            // rtn=1 is added only when the caller asks for it, and dbg=1 only in debug builds.
            // Both are added after the shared parameters are built.
            if (returnEarnedMoo) {
                params.put("rtn", "1");
            }
            if (Config.debugMode) {
                params.put("dbg", "1");
            }
            Result http = Http.createRequest().url(Link.profileApiUrl).params(params).tag(tag).execute();
            if (http.isSuccess()) {
                String json = (String) http.getData();
                Response response = null;
                try {
                    response = App.getGson().fromJson(json, Response.class);
                } catch (JsonSyntaxException e) {
                    // Ignore any error and return Data error later
                }
                if (response == null) {
                    result = new Result(Error.DATA);
                } else if (response.success) {
                    result = new Result(null, response);
                } else if (response.message != null && !response.message.isEmpty()) {
                    result = new Result(Error.CUSTOM, response.message);
                } else {
                    result = new Result(Error.DATA);
                }
            } else {
                result = http;
            }
        } else {
            result = new Result(Error.OFFLINE);
        }
        return result;
    }

    public static Result postOpenedAppDefault(Ad ad, int dataType) {
        return postOpenedApp(ad, dataType, false);
    }

    public static Result postSkippedApp(Ad ad, int dataType) {
        Result result;
        if (Utils.isNetworkConnected()) {
            Logger.log("InstalledBackend postSkippedApp, ad.app_id=" + ad.app_id);
            String tag = getLogTagForStatus(6);
            Bundle data = buildInstalledBundle(ad, dataType);
            Result http = Http.createRequest().url(Link.profileApiUrl).params(buildInstalledParams(6, data)).tag(tag).execute();
            if (http.isSuccess()) {
                String json = (String) http.getData();
                Response response = null;
                try {
                    response = App.getGson().fromJson(json, Response.class);
                } catch (JsonSyntaxException e) {
                    // Ignore any error and return Data error later
                }
                if (response == null) {
                    result = new Result(Error.DATA);
                } else if (response.success) {
                    result = new Result(null, response);
                } else if (response.message != null && !response.message.isEmpty()) {
                    result = new Result(Error.CUSTOM, response.message);
                } else {
                    result = new Result(Error.DATA);
                }
            } else {
                result = http;
            }
        } else {
            result = new Result(Error.OFFLINE);
        }
        return result;
    }

    public static Result postUninstalledApp(Ad ad) {
        Result result;
        if (Utils.isNetworkConnected()) {
            Logger.log("InstalledBackend postUninstalledApp, ad.app_id=" + ad.app_id);
            // The bundle is built by hand because the uninstall request needs only aid and sid.
            Bundle data = new Bundle();
            data.putString("aid", ad.ad_id);
            if (ad.tracking_link != null) {
                data.putString("sid", (new UrlQuerySanitizer(ad.tracking_link).getValue("sid")));
            }
            String tag = getLogTagForStatus(4);
            Map<String, String> params = buildInstalledParams(4, data);
            Result http = Http.createRequest().url(Link.profileApiUrl).params(params).tag(tag).execute();
            if (http.isSuccess()) {
                String json = (String) http.getData();
                Response response = null;
                try {
                    response = App.getGson().fromJson(json, Response.class);
                } catch (JsonSyntaxException e) {
                    // Ignore any error and return Data error later
                }
                if (response == null) {
                    result = new Result(Error.DATA);
                } else if (response.success) {
                    result = new Result(null, response);
                } else if (response.message != null && !response.message.isEmpty()) {
                    result = new Result(Error.CUSTOM, response.message);
                } else {
                    result = new Result(Error.DATA);
                }
            } else {
                result = http;
            }
        } else {
            result = new Result(Error.OFFLINE);
        }
        return result;
    }

    /**
     * Applies these rules in order. An unknown app gets a new row from the ad, stamped with the
     * open time if the ad is already opened. Status 2 refreshes the timestamp. A row at status 5
     * whose opened ad has no open time records the ad's timestamp and returns without changing
     * status. Status 4 is ignored on a status 5 row, and status 5 on a status 2 row. Every other
     * case reaches updateAndQueueSync.
     */
    public static void queueApp(Context context, Ad ad, int status) {
        Logger.log("InstalledBackend queueApp, ad.app_id=" + ad.app_id + ", status=" +
                SyncTable.getStatusDescription(status));
        SyncTable row = (SyncTable) Select.from(SyncTable.class).where(Condition.prop("app_id").eq(ad.app_id)).first();
        if (row == null) {
            row = new SyncTable();
            row.setAdId(ad.ad_id);
            row.setAppId(ad.app_id);
            row.setJson(App.getGson().toJson(ad));
            if (ad.opened) {
                row.setOpenedTimestamp(Utils.currentTimeSeconds());
            }
        } else if (status == 2) {
            // Update DB
            row.setTimestamp(Utils.currentTimeSeconds());
        } else if (row.getStatus() == 5 && ad.opened && row.getOpenedTimestamp() == 0) {
            // Open ad flow
            row.setOpenedTimestamp(ad.timestamp);
            // The JSON is refreshed so that later queueAppById calls rebuild the ad with its
            // opened state.
            row.setJson(App.getGson().toJson(ad));
            row.save();
            return;
        } else if (status == 4 && row.getStatus() == 5) {
            return;
        } else if (status == 5 && row.getStatus() == 2) {
            return;
        }

        updateAndQueueSync(context, row, status);
    }

    public static void updateAndQueueSync(Context context, SyncTable row, int status) {
        Logger.log("InstalledBackend queueApp 2, row.appId=" + row.getAppId() + ", status=" +
                SyncTable.getStatusDescription(status));
        // The status and timestamp are always saved, even when no work is scheduled, so the row
        // keeps the latest state whether or not a network is present.
        row.setStatus(status);
        row.setTimestamp(Utils.currentTimeSeconds());
        row.save();

        if (status == 2 ||
                status == 3 ||
                status == 5 ||
                status == 7) {
            // Without a connection nothing is scheduled here, and the profile-history refresh flag
            // is left unchanged.
            if (Utils.isNetworkConnected()) {
                enqueueSyncWork(context);
                if (status == 5) {
                    ProfileHistoryTabFragment.setRefreshOnResume(true);
                }
            }
        }
    }

    /**
     * Rebuilds the ad from the stored JSON and runs it through queueApp. A null ID or an app with
     * no row does nothing.
     */
    public static void queueAppById(Context context, String appId, int status) {
        Logger.log("InstalledBackend queueApp, appId=" + appId + ", status=" +
                SyncTable.getStatusDescription(status));
        if (appId != null) {
            SyncTable row = (SyncTable) Select.from(SyncTable.class).where(Condition.prop("app_id").eq(appId)).first();
            if (row != null) {
                Ad adRetrieved = App.getGson().fromJson(row.getJson(), Ad.class);
                queueApp(context, adRetrieved, status);
            }
        }
    }

    /**
     * Unique name plus REPLACE means repeated calls leave one pending request, with the newest
     * replacing any earlier one. The job waits for a connected network, and after a failure it is
     * retried with linear backoff starting at 30 seconds.
     */
    public static void enqueueSyncWork(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest syncWorkRequest = new OneTimeWorkRequest.Builder(SyncService.class)
                .setInitialDelay(0, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 30 * DateUtils.SECOND_IN_MILLIS, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("sync_service", ExistingWorkPolicy.REPLACE, syncWorkRequest);
    }

    /**
     * Changes only the status and leaves the timestamp untouched. Nothing is scheduled, and an app
     * with no row is ignored.
     */
    public static void setSyncStatus(Ad ad, int status) {
        SyncTable row = (SyncTable) Select.from(SyncTable.class)
                .where(Condition.prop("app_id").eq(ad.app_id))
                .first();

        if (row != null) {
            row.setStatus(status);
            row.save();
        }
    }

    /**
     * Only status 6 gets its own "skip" suffix; every other status shares the bare
     * "InstalledBackend." tag.
     */
    private static String getLogTagForStatus(int status) {
        String statusString;
        if (status == 6 /*skip*/) {
            statusString =
                    "InstalledBackend." +
                    "skip";
        } else {
            statusString = "InstalledBackend.";
        }
        return statusString;
    }

}
