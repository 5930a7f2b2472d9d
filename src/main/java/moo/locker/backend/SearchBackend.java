/*
 * Keeps the local data behind the app's search box in greenDAO tables: a server-supplied list of
 * search entries, a table of launchable installed apps and a history of picked suggestions. All
 * three tables are reached through DAOs taken from one session in the constructor. Network calls
 * (getSearchDB, log) build their POST form through getParams, and getSearchDB returns the array
 * type that addSearchData stores by replacing the whole search table. query reads these tables on
 * a Filter worker thread and hands a mixed suggestion list to a listener, while getHistory returns
 * recent picks recorded by insertHistory. Each method that writes a table, and getHistory, holds
 * the shared Lock monitor inside a database transaction.
 */
package moo.locker.backend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Filter;

import com.google.gson.JsonSyntaxException;
import org.greenrobot.greendao.database.Database;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import moo.locker.Locker;
import moo.locker.backend.model.AppSuggestion;
import moo.locker.backend.model.Search;
import moo.locker.core.App;
import moo.locker.core.Http;
import moo.locker.core.Result;
import moo.locker.database.AppTable;
import moo.locker.database.AppTableDao;
import moo.locker.database.DaoSession;
import moo.locker.database.HistoryTable;
import moo.locker.database.HistoryTableDao;
import moo.locker.database.SearchTable;
import moo.locker.database.SearchTableDao;
import moo.locker.util.Utils;

public class SearchBackend {
    private static final int SEARCH_QUERY = 0;
    public static final String TITLE = "search_query_title";
    public static final String APP_ID = "search_query_app_id";
    public static final String TYPE = "search_query_type";
    public static final String QUERY = "search_query";
    public static final String INSTALLED_APP_ID = "installed_app_id";
    public static final String INSTALLED_APP_TITLE = "installed_app_title";
    /**
     * Being a string literal, this is the same interned object as SharedBackend.Lock, so both
     * classes serialize their database work on one monitor.
     */
    public static final String Lock = "dblock";
    /**
     * Static, so the static getParams reads the context of whichever instance was constructed most
     * recently.
     */
    private static Context mContext;
    /**
     * The three DAOs stay null when App returns no session; every method that uses one checks it
     * first and then does nothing or returns an empty result.
     */
    private SearchTableDao mSearchDao = null;
    private AppTableDao mAppDao = null;
    private HistoryTableDao mHistoryDao = null;

    public SearchBackend(Context context) {
        mContext = context;
        DaoSession daoSession = App.getDaoSession(mContext);
        if (daoSession != null) {
            mSearchDao = daoSession.getSearchTableDao();
            mAppDao = daoSession.getAppTableDao();
            mHistoryDao = daoSession.getHistoryTableDao();
        }
    }

    /**
     * Receives the suggestion list built by query; it is called from Filter.publishResults, which
     * Android runs on the UI thread.
     */
    public interface OnFindSuggestionsListener {
        void onResults(List<AppSuggestion> app);
    }

    /**
     * Looks up the icon through the application-wide package manager; returns null, after printing
     * the stack trace, when the package is not installed.
     */
    public static Drawable getAppIcon(String packageName) {
        try {
            return App.getInstance().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the package manager's list fetched with GET_META_DATA; only when that call throws
     * does it run the shell package listing and resolve each name with the given flags, so flags
     * matter only on that path. Entries collected before a failure in the fallback are still
     * returned.
     */
    private List<PackageInfo> getInstalledPackages(Context context, int flags) {
        List<PackageInfo> packages = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        } catch (Exception ex) {
            // Fall back to the shell's package list when the package manager call fails
            BufferedReader reader = null;
            try {
                Process process = Runtime.getRuntime().exec("pm list packages");

                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Keeps the text after the first colon, e.g. "package:com.example.app" becomes
                    // "com.example.app"; a line without a colon gives indexOf -1, so the whole
                    // line is used.
                    String packageName = line.substring(line.indexOf(':') + 1);
                    PackageInfo info = packageManager.getPackageInfo(packageName, flags);
                    packages.add(info);
                }
                // Waits for the process only after its output has been read to the end, so the
                // pipe is drained before blocking.
                process.waitFor();

            } catch (Exception ignored) {
                ignored.printStackTrace();

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        }
        return packages;
    }

    /**
     * Builds the POST form for the search endpoint from the given type; each case reads only its
     * own Bundle keys and the default case reads none, which is why getSearchDB can pass a null
     * Bundle. For example type "web" with QUERY "shoes" gives {ty=web, q=shoes}, while
     * "search_query" falls to the default and gives {op=get_search_list, view=json} with ty
     * removed.
     */
    public static Map<String, String> getParams(String type, Bundle args) {
        Map<String, String> params = new HashMap<>();
        params.put("ty", type);
        switch (type) {
            case "cashback":
                params.put("q", args.getString(APP_ID));
                params.put("title", args.getString(TITLE));
                // Relies on the static context set by a constructor, so a SearchBackend must have
                // been created before a cashback or offer request is built.
                params.put("mid", Locker.getMemberId(mContext));
                break;

            case "offer":
                params.put("q", args.getString(APP_ID));
                params.put("mid", Locker.getMemberId(mContext));
                params.put("app_type", Utils.getAppType());
                params.put("title", args.getString(TITLE));
                params.put("udid", Utils.getUDID());
                break;

            case "web":
                params.put("q", args.getString(QUERY));
                break;

            case "installed":
                params.put("q", args.getString(INSTALLED_APP_ID));
                params.put("title", args.getString(INSTALLED_APP_TITLE));
                break;

            default:
                params.put("op", "get_search_list");
                params.put("view", "json");
                params.remove("ty");
                break;
        }
        return params;
    }

    /**
     * Counts a package as installed only if it has a launch intent and that intent resolves to at
     * least one default activity; a package with no launcher entry gives false.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        Intent main = pm.getLaunchIntentForPackage(packageName);
        if (main == null) {
            return false;
        }

        List<ResolveInfo> packageList = pm.queryIntentActivities(main, PackageManager.MATCH_DEFAULT_ONLY);
        return packageList.size() > 0;
    }

    /**
     * Replaces the whole search table with the given items in one transaction; a null array or
     * missing DAO leaves the table untouched.
     */
    public void addSearchData(Search[] items) {
        synchronized (Lock) {
            if (items == null || mSearchDao == null) {
                return;
            }
            Database db = mSearchDao.getDatabase();
            try {
                db.beginTransaction();
                // The delete sits inside the transaction, so if any later step throws,
                // endTransaction without success rolls it back and the old rows survive.
                if (mSearchDao.count() > 0) {
                    mSearchDao.deleteAll();
                }
                // Entries without a title are skipped and the array is compacted: three items
                // whose middle one has a null title give count 2 and a copy of length 2 for the
                // batch insert.
                SearchTable[] tables = new SearchTable[items.length];
                int count = 0;
                for (Search item : items) {
                    if (item.getTitle() != null) {
                        SearchTable table = new SearchTable();
                        table.setTitle(item.getTitle());
                        // The full item is kept as JSON so query can rebuild it later, while title
                        // and type are copied into columns so SQL can filter on them.
                        table.setJson(App.gson().toJson(item));
                        table.setType(item.getType());
                        tables[count] = table;
                        count++;
                    }
                }
                mSearchDao.insertInTx(Arrays.copyOf(tables, count));
                db.setTransactionSuccessful();

            } catch (Exception ex) {
                ex.printStackTrace();

            } finally {
                // Errors from ending the transaction are swallowed so they never reach the caller.
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns history rows as suggestions: up to 5 cashback, offer or web picks newest first,
     * preceded by up to 4 installed-app picks, so at most 9 entries. A missing DAO gives an empty
     * list, and a query error returns whatever was built so far.
     */
    public List<AppSuggestion> getHistory() {
        synchronized (Lock) {
            List<AppSuggestion> apps = new ArrayList<>();
            if (mHistoryDao == null) {
                return apps;
            }
            Database db = mHistoryDao.getDatabase();
            db.beginTransaction();
            try {
                if (mHistoryDao.count() > 0) {
                    // greenDAO ANDs the IsHistory condition with the whereOr group, so a row must
                    // be history and of one of the three types.
                    List<HistoryTable> list = mHistoryDao.queryBuilder()
                            .where(HistoryTableDao.Properties.IsHistory.eq(true))
                            .whereOr(HistoryTableDao.Properties.Type.eq("cashback"), HistoryTableDao.Properties.Type.eq("offer"), HistoryTableDao.Properties.Type.eq("web"))
                            .orderDesc(HistoryTableDao.Properties.Timestamp)
                            .limit(5)
                            .list();
                    for (HistoryTable table : list) {
                        apps.add(new AppSuggestion(table.getId(), table.getTitle(), table.getJson(), true));
                    }
                    List<HistoryTable> listApps = mHistoryDao.queryBuilder()
                            .where(HistoryTableDao.Properties.IsHistory.eq(true))
                            .where(HistoryTableDao.Properties.Type.eq("installed"))
                            .orderDesc(HistoryTableDao.Properties.Timestamp)
                            .limit(4)
                            .list();
                    // Inserting each row at index 0 reverses the newest-first order: installed
                    // picks A, B, C (newest first) end up as C, B, A ahead of the other history.
                    for (HistoryTable table : listApps) {
                        apps.add(0, new AppSuggestion(table.getId(), table.getTitle(), table.getJson(), true));
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception ignored) {
            } finally {
                db.endTransaction();
            }
            return apps;
        }
    }

    /**
     * Rebuilds the app table from scratch under the shared lock, one row per launcher activity
     * with its label and package, so a package with two launcher activities gets two rows.
     */
    public void getInstalledApps(boolean getAllApps) {
        synchronized (Lock) {
            if (mAppDao == null) {
                return;
            }
            Database db = mAppDao.getDatabase();
            db.beginTransaction();
            PackageManager packageManager = App.getInstance().getPackageManager();
            try {
                if (mAppDao.count() > 0) {
                    mAppDao.deleteAll();
                }
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> mainActivities = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);
                for (ResolveInfo item : mainActivities) {
                    AppTable table = new AppTable();
                    table.setName(item.loadLabel(packageManager).toString());
                    table.setPackageId(item.activityInfo.packageName);
                    mAppDao.insert(table);
                }
                db.setTransactionSuccessful();
            } catch (Exception exception) {
                mAppDao.deleteAll();
                List<PackageInfo> list = getInstalledPackages(mContext, 0);
                for (PackageInfo item : list) {
                    if (item.versionName != null || isPackageInstalled(mContext, item.packageName)) {
                        AppTable table = new AppTable();
                        table.setName(item.applicationInfo.loadLabel(packageManager).toString());
                        table.setPackageId(item.packageName);
                        mAppDao.insert(table);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private String getUrl() {
        return Link.SEARCH_URL;
    }

    /**
     * Fetches the full search list from the server and parses it as a JSON array; a failed
     * request, a null body or malformed JSON all give null, which addSearchData treats as nothing
     * to store.
     */
    public Search[] getSearchDB() {
        Search[] items = null;
        Map<String, String> params = getParams("search_query", null);
        Result result = Http.request()
                .url(getUrl())
                .post(params)
                .tag(getTag(SEARCH_QUERY))
                .send();
        if (result.isSuccess()) {
            String response = (String) result.getResult();
            if (response != null) {
                try {
                    items = App.gson().fromJson(response, Search[].class);
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return items;
    }

    /**
     * Row count of the search table, narrowed from long to int, or 0 when no DAO is available.
     */
    public int getSearchDbCount() {
        if (mSearchDao != null) {
            return (int) mSearchDao.count();
        }
        return 0;
    }

    /**
     * Records a picked suggestion keyed by its title. An existing row with that title only gets
     * its timestamp refreshed, so its stored JSON and type stay as first recorded; otherwise a new
     * history row is inserted. Any error, including malformed search JSON, is swallowed and the
     * transaction rolls back.
     */
    public void insertHistory(String keyword, String type, String search) {
        synchronized (Lock) {
            if (mHistoryDao == null) {
                return;
            }
            Database db = mHistoryDao.getDatabase();
            db.beginTransaction();
            try {
                List<HistoryTable> list = mHistoryDao.queryBuilder()
                        .where(HistoryTableDao.Properties.Title.eq(keyword))
                        .limit(1)
                        .list();
                if (list.size() > 0) {
                    // The query is limited to one row, so this loop touches at most the first
                    // match.
                    for (HistoryTable table : list) {
                        table.setTimestamp(Utils.nowTimestampMillis());
                        mHistoryDao.update(table);
                        break;
                    }
                } else {
                    // The JSON is parsed only to pull out an app id for the package column, which
                    // removeHistory later matches on.
                    Search item = App.gson().fromJson(search, Search.class);
                    HistoryTable history = new HistoryTable();
                    history.setTitle(keyword);
                    history.setJson(search);
                    history.setType(type);
                    history.setHistory(true);
                    if (item != null && item.getApp_id() != null) {
                        history.setPackageId(item.getApp_id());
                    }
                    history.setTimestamp(Utils.nowTimestampMillis());
                    mHistoryDao.insertOrReplace(history);
                }
                db.setTransactionSuccessful();
            } catch (Exception ignored) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Reports an installed-app selection to the search endpoint; when offline it returns an
     * OFFLINE result at once, without building a request.
     */
    public Result log(String title, String installedId) {
        if (!Utils.isOnline()) {
            return new Result(moo.locker.core.Error.OFFLINE);
        }
        Bundle args = new Bundle();
        args.putString(INSTALLED_APP_TITLE, title);
        args.putString(INSTALLED_APP_ID, installedId);
        Map<String, String> params = getParams("installed", args);
        return Http.request()
                .url(Link.SEARCH_URL)
                .post(params)
                .tag("search_log")
                .send();
    }

    /**
     * Builds suggestions asynchronously and always returns null, so results arrive only through
     * the listener. Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, and each call fills its own fresh list.
     */
    public List<Search> query(Context context, String query, final int limit, final long simulatedDelay, final OnFindSuggestionsListener listener, boolean enableOffer) {
        final List<AppSuggestion> sSearchSuggestions = new ArrayList<>();
        new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                try {
                    // Waits the given delay before touching the database; an interrupt just ends
                    // the wait early.
                    Thread.sleep(simulatedDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                FilterResults results = new FilterResults();
                // Offer data is used only when enabled and the search table has rows. The typed
                // text goes inside LIKE wildcards, so a % or _ in it also acts as a wildcard.
                if (mSearchDao != null && mSearchDao.count() > 0 && enableOffer) {

                    List<SearchTable> searchTables = mSearchDao.queryBuilder()
                            .where(SearchTableDao.Properties.Title.like("%" + constraint + "%"))
                            .where(SearchTableDao.Properties.Type.eq("cashback"))
                            .orderAsc(SearchTableDao.Properties.Id)
                            .limit(6)
                            .list();
                    for (SearchTable searchTable : searchTables) {
                        // Takes up to 6 cashback matches by id but keeps at most 2, counting the
                        // size of the whole list.
                        if (sSearchSuggestions.size() < 2) {
                            Search item = App.gson().fromJson(searchTable.getJson(), Search.class);
                            sSearchSuggestions.add(new AppSuggestion(searchTable.getId(), item.getTitle(), searchTable.getJson(), false));
                        }
                    }

                    List<SearchTable> offerTables = mSearchDao.queryBuilder()
                            .where(SearchTableDao.Properties.Title.like("%" + constraint + "%"))
                            .where(SearchTableDao.Properties.Type.eq("offer"))
                            .orderAsc(SearchTableDao.Properties.Id)
                            .limit(6)
                            .list();
                    for (SearchTable searchTable : offerTables) {
                        Search item = App.gson().fromJson(searchTable.getJson(), Search.class);
                        // Offers fill the list up to 4 entries and skip apps already installed.
                        // For example, 3 cashback hits keep 2, and then 5 offer hits with one
                        // installed add the first 2 uninstalled ones before the size reaches 4.
                        if (sSearchSuggestions.size() < 4 && !Utils.isAppInstalled(item.getApp_id())) {
                            sSearchSuggestions.add(new AppSuggestion(searchTable.getId(), item.getTitle(), searchTable.getJson(), false));
                        }
                    }
                }
                Search search = new Search();
                search.title = constraint.toString();
                search.type = "web";
                // A web-search entry for the raw text is always added; it has no table row, so the
                // current time serves as its id.
                AppSuggestion google = new AppSuggestion(new Date().getTime(), constraint.toString(), App.gson().toJson(search), false);
                sSearchSuggestions.add(google);
                // Up to 4 installed apps whose name matches are wrapped as offer-type entries and
                // each inserted at index 0, so they lead the list in reverse query order, for at
                // most 9 entries in all; an empty query skips them.
                if (query.length() > 0 && mAppDao != null) {
                    List<AppTable> appTables = mAppDao.queryBuilder()
                            .where(AppTableDao.Properties.Name.like("%" + constraint + "%"))
                            .limit(4)
                            .list();
                    for (AppTable appTable : appTables) {
                        Search item = new Search();
                        item.title = appTable.getName();
                        item.app_id = appTable.getPackageId();
                        item.type = "offer";
                        sSearchSuggestions.add(0, new AppSuggestion(appTable.getId(), appTable.getName(), App.gson().toJson(item), false));
                    }
                }
                results.values = sSearchSuggestions;
                results.count = sSearchSuggestions.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                if (listener != null) {
                    listener.onResults((List<AppSuggestion>) results.values);
                }
            }
        }.filter(query);
        return null;
    }

    /**
     * Deletes at most one history row whose package id column equals the argument; rows stored
     * without an app id have no package id to match.
     */
    public void removeHistory(String title) {
        synchronized (Lock) {
            if (mHistoryDao == null) {
                return;
            }
            Database db = mHistoryDao.getDatabase();
            db.beginTransaction();
            try {
                List<HistoryTable> list = mHistoryDao.queryBuilder()
                        .where(HistoryTableDao.Properties.PackageId.eq(title))
                        .limit(1)
                        .list();
                for (HistoryTable table : list) {
                    mHistoryDao.delete(table);
                }
                db.setTransactionSuccessful();
            } catch (Exception ignored) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Builds the request tag from the class name: SEARCH_QUERY gives "SearchBackend.searchDB", and
     * any other value gives just "SearchBackend.".
     */
    private String getTag(int query) {
        String tag = SearchBackend.class.getSimpleName() + ".";
        switch (query) {
            case SEARCH_QUERY:
                return tag + "searchDB";
        }
        return tag;
    }
}
