/*
 * On each broadcast received while Utils.hasPermission is true, fetches search data from
 * SearchBackend on a background AsyncTask and stores it back through the same backend. The inner
 * task reads the backend field of the outer receiver, so onReceive must set that field before it
 * calls execute.
 */
package moo.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import moo.locker.backend.SearchBackend;
import moo.locker.backend.model.Search;
import moo.locker.util.Utils;

/*
 * 검색 데이터를 가져와서 DB에 저장한다.
 */
public class SearchDBReceiver extends BroadcastReceiver {

	private Context mContext;
	private SearchBackend mSearchBackend;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Utils.hasPermission(context))
			return;

		mContext = context;
		// A new backend is made on every broadcast, using the context of that broadcast.
		mSearchBackend = new SearchBackend(mContext);

		SearchDBReceiver.NetworkAccess networkAccess = new SearchDBReceiver.NetworkAccess();
		networkAccess.execute();
	}

	/**
	 * 백그라운드에서 처리하기 위해 asyncTask 사용함.
	 * 검색 데이터를 가져와서 DB 저장한다.
	 */
	public class NetworkAccess extends AsyncTask<Void, Void, Search[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	 
		@Override
		protected Search[] doInBackground(Void... unused) {
			Search[] arySearch = mSearchBackend.getSearchDB();
			// A null result from getSearchDB skips storing; the array is still returned, but
			// onPostExecute does nothing with it.
			if (arySearch != null)
				mSearchBackend.addSearchData(arySearch);
			
	        return arySearch;
		}
	 
		@Override
		protected void onPostExecute(Search[] arySearch) {
			super.onPostExecute(arySearch);
		}
	}

}
