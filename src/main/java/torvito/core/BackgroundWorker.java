/*
 * Runs keyed background jobs for an activity and keeps their results and shared data across
 * configuration changes. A BackgroundWorker looks up, or adds, a retained UI-less fragment tagged
 * with the activity's class name; that fragment owns a map of running tasks and a map of data.
 * Each task runs on a shared thread pool, calls Callbacks.executeTaskInBackground off the main
 * thread, then calls onTaskCompleted on the main thread, and removes itself from the task map. A
 * recreated activity that calls executeTask with the same key attaches its callbacks to the
 * running task instead of starting another.
 */
package torvito.core;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundWorker {
    private static final int MAX_POOL_SIZE = 17;
    private static final int CORE_POOL_SIZE = 9;
    private static final int QUEUE_SIZE = 128;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(r, "BackgroundWorker #" + mCount.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(QUEUE_SIZE);
    /**
     * Up to 9 threads are kept alive. More threads start only once the 128-slot queue is full, up
     * to 17, and those extra threads end after 1 second idle. A task that arrives when 17 threads
     * are busy and the queue is full is rejected by the pool's default policy with a
     * RejectedExecutionException.
     */
    private static final Executor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, workQueue, threadFactory);

    private HeadlessFragment fragment;

    public BackgroundWorker(FragmentActivity activity) {
        // Setup worker
        String fragmentTag = activity.getClass().getName();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The tag is the activity's class name, so a recreated activity of the same class finds
        // the fragment retained from before, while different activity classes get separate stores.
        HeadlessFragment fragment = (HeadlessFragment) fm.findFragmentByTag(fragmentTag);

        // Add the retained fragment unless the activity is already finishing
        if (fragment == null && !activity.isFinishing()) {
            fragment = new HeadlessFragment();
            // commit throws IllegalStateException once the activity has saved its state. The new
            // fragment is then still held by this worker but not by the FragmentManager, so a
            // later activity instance won't find it.
            try {
                fm.beginTransaction().add(fragment, fragmentTag).commit();
            } catch (IllegalStateException ignore) {
            }
        }
        // Null when the activity was finishing and had no fragment. In that case getData,
        // executeTask and restartTask do nothing, while putData and removeData throw
        // NullPointerException.
        this.fragment = fragment;
    }

    public Object getData(String key) {
        if (fragment != null) {
            return fragment.get(key);
        }
        return null;
    }


    public void restartTask(String key, Bundle bundle, Callbacks callbacks) {
        if (fragment != null) {
            fragment.restartTask(key, bundle, callbacks);
        }
    }

    public void executeTask(String key, Bundle bundle, Callbacks callbacks) {
        if (fragment != null) {
            fragment.executeTask(key, bundle, callbacks);
        }
    }

    public void putData(String key, Object value) {
        this.fragment.put(key, value);
    }

    public void removeData(String key) {
        this.fragment.remove(key);
    }

    /**
     * executeTaskInBackground runs on a pool thread. onTaskCompleted runs on the main thread with
     * that result, unless the task was cancelled first.
     */
    public interface Callbacks {
        void onTaskCompleted(String key, Result result);

        Result executeTaskInBackground(String key, Bundle bundle);
    }

    /* * * * * * * * *
     * Internal task *
     * * * * * * * * */
    public static class BackgroundTask extends AsyncTask<Void, Void, Result> {
        private HeadlessFragment fragment;
        private Callbacks callbacks;
        private String key;
        private Bundle bundle;

        public BackgroundTask(HeadlessFragment fragment, String key, Bundle bundle, Callbacks callbacks) {
            this.fragment = fragment;
            this.key = key;
            this.bundle = bundle;
            this.callbacks = callbacks;
        }

        /**
         * Removes the key, if it still maps to this task, so a later executeTask starts a new task,
         * then drops the references to the fragment and callbacks.
         */
        private void release() {
            // The identity check matters after restartTask: the old task was already removed and
            // possibly replaced under the same key, so it must not remove its successor.
            if (this.fragment.tasks.get(this.key) == this) {
                this.fragment.taskCompleted(this.key);
            }
            this.fragment = null;
            this.callbacks = null;
        }

        @Override
        protected Result doInBackground(Void... voids) {
            // Reads callbacks when the job starts, so callbacks swapped in by updateCallbacks
            // before then are the ones that do the work.
            return this.callbacks.executeTaskInBackground(key, bundle);
        }

        @Override
        protected void onPostExecute(Result result) {
            // These may be newer callbacks set by executeTask from a recreated activity, so the
            // result reaches the current screen rather than the destroyed one.
            if (this.callbacks != null) {
                this.callbacks.onTaskCompleted(key, result);
            }
            release();
        }

        @Override
        protected void onCancelled() {
            release();
        }

        /**
         * Only affects steps that have not yet run: a new bundle is seen by doInBackground only if
         * it hasn't started.
         */
        public void updateCallbacks(Bundle bundle, Callbacks callbacks) {
            this.bundle = bundle;
            this.callbacks = callbacks;
        }
    }

    /* * * * * * * * * * * * * * * * *
     * Internal headless data store, *
     * handles Threads and Data      *
     * * * * * * * * * * * * * * * * */
    public static class HeadlessFragment extends Fragment {
        private Map<String, BackgroundTask> tasks = new HashMap<>();
        private Map<String, Object> data = new HashMap<>();

        public void restartTask(String key, Bundle bundle, Callbacks callbacks) {
            // Removed before cancelling, so when the old task's onCancelled runs, release finds
            // another task or none under the key and leaves the map alone. cancel(true) also
            // interrupts the pool thread if the job is running.
            BackgroundTask task = this.tasks.remove(key);
            if (task != null) {
                task.cancel(true);
            }
            executeTask(key, bundle, callbacks);
        }

        public void executeTask(String key, Bundle bundle, Callbacks callbacks) {
            // A key that is already running keeps its task: the new bundle and callbacks replace
            // the old ones and no second job starts. Example: rotating the screen mid-download
            // calls executeTask again with the same key, and the running download reports to the
            // new activity.
            BackgroundTask task = this.tasks.get(key);
            if (task != null) {
                task.updateCallbacks(bundle, callbacks);
            } else {
                task = new BackgroundTask(this, key, bundle, callbacks);
                this.tasks.put(key, task);
                task.executeOnExecutor(BackgroundWorker.executor);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps both maps and the running tasks alive while the
            // activity is destroyed and recreated for a configuration change.
            this.setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            for (Map.Entry<String, BackgroundTask> entry : this.tasks.entrySet()) {
                entry.getValue().cancel(true);  // Interrupt the task
            }
            this.tasks.clear();
            this.data.clear();
        }

        public Object get(String key) {
            return this.data.get(key);
        }

        public void put(String key, Object value) {
            this.data.put(key, value);
        }

        public void remove(String key) {
            this.data.remove(key);
        }

        public void taskCompleted(String name) {
            this.tasks.remove(name);
        }
    }
}
