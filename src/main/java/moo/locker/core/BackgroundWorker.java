package moo.locker.core;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.lifecycle.viewmodel.CreationExtras;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Run the tasks on background without being affected by configuration change.
 */
public class BackgroundWorker {

    /**
     * Pool sizes use a fixed count of 8 rather than the device's cores. That gives 9 core threads,
     * up to 17 in all, with idle extras kept for 1 second.
     */
    private final static int CPU_COUNT = 8;
    private final static int CORE_POOL_SIZE = CPU_COUNT + 1;
    private final static int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private final static int KEEP_ALIVE = 1;

    private final static ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "BackgroundWorker #" + mCount.getAndIncrement());
        }
    };

    /**
     * Threads beyond the 9 core ones start only once these 128 slots fill. With 17 threads busy
     * and 128 tasks queued, further tasks are rejected with RejectedExecutionException.
     */
    private final static BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    private final static Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    /**
     * Retained across configuration changes, so running tasks and stored objects outlive activity
     * recreation. Tasks are keyed by id.
     */
    public static class HeadlessFragment extends androidx.fragment.app.Fragment
    {
        private Map<String, BackgroundTask> mTasks = new HashMap<>();
        private Map<String, Object> mObjects = new HashMap<>();

        public void executeNewTask(String id, Bundle args, Callbacks callbacks)
        {
            // Removing first makes executeTask below start a fresh task instead of updating the
            // cancelled one.
            BackgroundTask task = mTasks.remove(id);

            if (task != null)
            {
                task.cancel(true);
            }

            // New task.
            executeTask(id, args, callbacks);
        }

        public void executeTask(String id, Bundle args, Callbacks callbacks)
        {
            BackgroundTask task = mTasks.get(id);

            // If a task with the same id is still running, only its arguments and callbacks are
            // swapped. New arguments take effect only if doInBackground has not started yet, and
            // the new callbacks receive the result.
            if (task != null)
            {
                task.update(args, callbacks);
            }
            else
            {
                task = new BackgroundTask(this, id, args, callbacks);
                mTasks.put(id, task);

                task.executeOnExecutor(THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Runs only on real destruction, since the instance is retained. Objects stored with
            // put() are dropped too.
            for (Map.Entry<String, BackgroundTask> task : mTasks.entrySet())
            {
                task.getValue().cancel(true);
            }

            mTasks.clear();
            mObjects.clear();
        }

        public Object get(String key)
        {
            return mObjects.get(key);
        }

        @Override
        @NonNull
        public CreationExtras getDefaultViewModelCreationExtras()
        {
            return super.getDefaultViewModelCreationExtras();
        }

        public void put(String key, Object object)
        {
            mObjects.put(key, object);
        }

        public void remove(String key)
        {
            mObjects.remove(key);
        }

        /**
         * Lets a later executeTask with the same id start a new task.
         */
        public void taskCompleted(String id)
        {
            mTasks.remove(id);
        }
    }

    public interface Callbacks
    {
        Result executeTaskInBackground(String id, Bundle arguments);
        void onBackgroundTaskCompleted(String id, Result result);
    }

    private HeadlessFragment mFragment;

    /**
     * Attach the retained headless fragment to the activity, creating it if needed.
     */
    public BackgroundWorker(FragmentActivity activity)
    {
        // The tag is the activity class name, so each activity class gets one headless fragment,
        // and a recreated activity finds the retained one.
        String TAG_HEADLESS_FRAGMENT = activity.getClass().getName();
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        mFragment = (HeadlessFragment) fm.findFragmentByTag(TAG_HEADLESS_FRAGMENT);

        // A finishing activity gets a detached fragment. Calls still work without null checks, but
        // nothing is retained.
        if (mFragment == null && !activity.isFinishing()) {
            mFragment = new HeadlessFragment();
            try {
                fm.beginTransaction().add(mFragment, TAG_HEADLESS_FRAGMENT).commit();
            } catch (IllegalStateException ignored) {
                // Thrown when the fragment manager has already saved its state.
            }
        } else if (mFragment == null) {
            mFragment = new HeadlessFragment();
        }
    }

    public Object get(String key)
    {
        if (mFragment != null)
            return mFragment.get(key);

        return null;
    }

    /**
     * Cancel any running task with the same id and run a new one.
     * The result is delivered to {@link Callbacks#onBackgroundTaskCompleted(String, Result)}.
     *
     * @param id            Unique id of the task.
     * @param args          Arguments to run your task.
     * @param callbacks     The callback calls.
     */
    public void executeNewTask(String id, Bundle args, Callbacks callbacks)
    {
        mFragment.executeNewTask(id, args, callbacks);
    }

    /**
     * Run task with parameters. If a task with the same id is running, its
     * arguments and callbacks are replaced instead.
     * The result is delivered to {@link Callbacks#onBackgroundTaskCompleted(String, Result)}.
     *
     * @param id            Unique id of the task.
     * @param args          Arguments to run your task.
     * @param callbacks     The callback calls.
     */
    public void executeTask(String id, Bundle args, Callbacks callbacks)
    {
        mFragment.executeTask(id, args, callbacks);
    }

    /**
     * Set an object to be available when the {@link FragmentActivity} is created.
     * It will be retained as the same like object in {@link Fragment#setRetainInstance(boolean)}.
     *
     * @param key Identify key of the object.
     * @param object Suitable object.
     */
    public void put(String key, Object object)
    {
        mFragment.put(key, object);
    }

    /**
     * Remove any object with the key.
     *
     * @param key Your object.
     */
    public void remove(String key)
    {
        mFragment.remove(key);
    }

    /**
     * onPostExecute and onCancelled run on the main thread, where the fragment's maps are also
     * used.
     */
    public static class BackgroundTask extends AsyncTask<Void, Void, Result>
    {
        private HeadlessFragment mFragment;
        private Callbacks mCallbacks;
        private Bundle mArgs;
        private String mId;

        public BackgroundTask(HeadlessFragment fragment, String id, Bundle args, Callbacks callbacks) {
            mFragment = fragment;
            mId = id;
            mArgs = args;
            mCallbacks = callbacks;
        }

        /**
         * Drops the fragment and callbacks so a finished task holds no activity-bound references.
         */
        private void release()
        {
            if (mFragment.mTasks.get(mId) == this)
                mFragment.taskCompleted(mId);

            mFragment = null;
            mCallbacks = null;
        }

        public void update(Bundle args, Callbacks callbacks)
        {
            mArgs = args;
            mCallbacks = callbacks;
        }

        @Override
        protected Result doInBackground(Void... params) {
            return mCallbacks.executeTaskInBackground(mId, mArgs);
        }

        @Override
        protected void onPostExecute(Result result) {

            if (mCallbacks != null)
                mCallbacks.onBackgroundTaskCompleted(mId, result);

            release();
        }

        @Override
        protected void onCancelled() {
            release();
        }
    }
}
