package torvito.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.orm.SugarRecord;

import java.util.List;

import torvito.backend.InstalledBackend;
import torvito.backend.model.Ad;
import torvito.common.AppUsageStateManager;
import torvito.core.App;
import torvito.core.Error;
import torvito.database.SyncTable;

/**
 * The "sync_service" work (InstalledBackend.enqueueSyncWork): reports every app whose SyncTable
 * status waits to be sent (2 installed, 3 uninstalled, 5 retention, 7 opened). A reported install or
 * open becomes 4 (pending with the server); a reported uninstall drops the row. A network or server
 * failure asks WorkManager to retry with its backoff. A retention row (5: opened from the list, or
 * marked so by each history load) is reported as opened only once the app has been used since its
 * row was last queued, as usage access tells (AppUsageStateManager.hasUsedRecently); until then it
 * waits for the next run.
 */
public class SyncService extends Worker {

    public SyncService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        boolean retry = false;
        List<SyncTable> rows = SugarRecord.find(SyncTable.class, "status IN (?, ?, ?, ?)", "2", "3", "5", "7");
        AppUsageStateManager usage = new AppUsageStateManager(getApplicationContext());
        for (SyncTable row : rows) {
            if (row.getStatus() == 5 && !usage.hasUsedRecently(row.getAppId(), row.getTimestamp())) {
                continue;
            }
            Ad ad = App.getGson().fromJson(row.getJson(), Ad.class);
            torvito.core.Result result;
            if (row.getStatus() == 2) {
                result = InstalledBackend.postNewInstalledApp(ad, row.getTimestamp());
            } else if (row.getStatus() == 3) {
                result = InstalledBackend.postUninstalledApp(ad);
            } else {
                result = InstalledBackend.postOpenedAppDefault(ad, row.getOpenedTimestamp());
            }
            if (result.isSuccess()) {
                if (row.getStatus() == 3) {
                    row.delete();
                } else {
                    row.setStatus(4);
                    row.save();
                }
            } else if (result.getError() != Error.CUSTOM) {
                // A refusal with the server's message is final; anything else is tried again.
                retry = true;
            }
        }
        return retry ? Result.retry() : Result.success();
    }
}
