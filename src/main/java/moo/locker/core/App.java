package moo.locker.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.OkHttp3Downloader;

import java.io.File;

import moo.locker.backend.model.AdsResponse;
import moo.locker.database.DaoMaster;
import moo.locker.database.DaoSession;
import moo.locker.util.ResourcesUtil;
import moo.locker.util.ScreenSizeUtil;
import moo.locker.util.Utils;

/**
 * Static, process-wide holders. init() or getDaoSession(Context) must set the context before
 * picasso() or getDaoSession() is called, since both read it.
 */
public class App {
    public static boolean ENABLE_LOGGER = false;
    @SuppressLint("StaticFieldLeak")
    private static Context sInstance;
    private static SQLiteDatabase db;
    private static DaoSession mDaoSession;
    private static Config mConfig;
    private static Gson sGson;
    private static Picasso sPicasso;
    public static boolean IS_UPLOADHUB;

    /**
     * Whether the lock screen service is running.
     */
    public static boolean isLockscreenServiceRunning;

    /**
     * Configuration of Moo Locker.
     */
    public static Config config()
    {
        if (mConfig == null)
            mConfig = new Config();

        return mConfig;
    }

    public static DaoSession getDaoSession(Context context) {
        App.sInstance = context;

        return getDaoSession();
    }

    public static Gson gson()
    {
        if (sGson == null)
        {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Every parse through the shared Gson uses the custom AdsResponse deserializer.
            gsonBuilder.registerTypeAdapter(AdsResponse.class, new AdsResponse.Deserializer());
            sGson = gsonBuilder.create();
        }

        return sGson;
    }

    public static void init(Context context)
    {
        App.sInstance = context;

        ScreenSizeUtil.init(context);
        new Utils(context);

        ResourcesUtil.init(context);
    }

    public static Picasso picasso()
    {
        if (sPicasso == null)
        {
            Picasso.Builder builder = new Picasso.Builder(sInstance);
            Picasso.Builder configured = builder.downloader(new OkHttp3Downloader(sInstance));
            sPicasso = configured.build();
        }

        return sPicasso;
    }

    public static DaoSession getDaoSession() {

        // Use external storage when it is mounted.
        boolean result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File dbFile;
        if (result) {
            dbFile = new File(sInstance.getExternalFilesDir(null).getAbsoluteFile().getAbsolutePath(), "MooLocker" + File.separator + DB_SEARCH);
        } else {
            dbFile = new File(sInstance.getFilesDir(), "MooLocker" + File.separator + DB_SEARCH);
        }

        // A missing file drops the cached handle, so the helper reopens and creates the database
        // at the current path.
        if (!dbFile.exists()) {
            dbFile.getParentFile().mkdirs();
            db = null;
        }

        if (db == null) {
            if (sInstance != null) {
                SQLiteOpenHelper helper = new DaoMaster.DevOpenHelper(sInstance.getApplicationContext(), dbFile.getAbsolutePath(), null);
                try {
                    db = helper.getWritableDatabase();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    // Callers must handle a null session when the database cannot be opened.
                    return null;
                }
            }
        }

        // Each call with an open database builds a fresh DaoSession, so sessions are not reused
        // between calls.
        if (db != null) {
            DaoMaster daoMaster = new DaoMaster(db);
            mDaoSession = daoMaster.newSession();
        }
        return mDaoSession;
    }

    /**
     * The path is "<files dir>/MooLocker/search-db-3". Renaming it starts a new, empty database
     * file.
     */
    private static String DB_SEARCH = "search-db-3";

    /**
     * Get context instance.
     */
    public static Context getInstance()
    {
        return sInstance;
    }

    private void restart()
    {
    }
}
