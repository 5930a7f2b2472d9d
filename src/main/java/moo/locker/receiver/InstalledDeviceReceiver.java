package moo.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import moo.locker.backend.SearchBackend;
import moo.locker.common.DataExecutor;
import moo.locker.core.App;

/**
 * Target of the daily alarm Locker sets: rebuilds the table of installed apps that the lock
 * screen's search lists.
 */
public class InstalledDeviceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context appContext = context.getApplicationContext();
		if (App.getInstance() == null) {
			App.init(appContext);
		}
		final PendingResult pendingResult = goAsync();
		DataExecutor.getInstance().diskIO().execute(new Runnable() {
			@Override
			public void run() {
				try {
					new SearchBackend(appContext).getInstalledApps(true);
				} finally {
					pendingResult.finish();
				}
			}
		});
	}
}
