// Replacement of androidx.emoji's EmojiCompat (androidx.emoji is not served by a registry): the members the chat SDK
// calls. It keeps the one configuration, loads its font in a background thread and reports the outcome to the
// registered callbacks; emoji are drawn by the system font either way.
package androidx.emoji.text;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EmojiCompat {

    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;
    public static final int LOAD_STATE_FAILED = 2;

    private static volatile EmojiCompat instance;

    private final Config config;
    private volatile int loadState = LOAD_STATE_LOADING;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                    instance.load();
                }
            }
        }
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return instance;
    }

    public int getLoadState() {
        return loadState;
    }

    private void load() {
        new Thread(() -> {
            Throwable error = null;
            try {
                config.loader.load();
            } catch (Throwable t) {
                error = t;
            }
            loadState = error == null ? LOAD_STATE_SUCCEEDED : LOAD_STATE_FAILED;
            final Throwable failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                for (InitCallback callback : config.callbacks) {
                    if (failure == null) callback.onInitialized();
                    else callback.onFailed(failure);
                }
            });
        }, "EmojiCompatInit").start();
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }

    /** Loads the emoji font; throws when it can't be had. */
    public interface MetadataRepoLoader {
        void load() throws Exception;
    }

    public abstract static class Config {
        final MetadataRepoLoader loader;
        final List<InitCallback> callbacks = new ArrayList<>();
        boolean replaceAll;

        protected Config(MetadataRepoLoader loader) {
            this.loader = loader;
        }

        public Config setReplaceAll(boolean replaceAll) {
            this.replaceAll = replaceAll;
            return this;
        }

        public Config registerInitCallback(InitCallback callback) {
            callbacks.add(callback);
            return this;
        }
    }
}
