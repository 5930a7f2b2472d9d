// Stand-in for the Pollfish survey SDK: no survey server, so after initWith it reports that no
// survey is available, and show() has nothing to open.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PollFish {

    public interface PollfishSurveyNotAvailableListener {
        void onPollfishSurveyNotAvailable();
    }

    public interface PollfishOpenedListener {
        void onPollfishOpened();
    }

    /** What a survey request would send (key, request id, modes) and the app's listeners. */
    public static final class Params {
        final PollfishSurveyNotAvailableListener notAvailableListener;
        final PollfishOpenedListener openedListener;

        Params(ParamsBuilder builder) {
            notAvailableListener = builder.notAvailableListener;
            openedListener = builder.openedListener;
        }
    }

    public static final class ParamsBuilder {
        private final String apiKey;
        private String requestUUID;
        private boolean rewardMode;
        private boolean offerWallMode;
        private boolean releaseMode;
        private PollfishSurveyNotAvailableListener notAvailableListener;
        private PollfishOpenedListener openedListener;

        public ParamsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        public ParamsBuilder requestUUID(String requestUUID) {
            this.requestUUID = requestUUID;
            return this;
        }

        public ParamsBuilder rewardMode(boolean rewardMode) {
            this.rewardMode = rewardMode;
            return this;
        }

        public ParamsBuilder offerWallMode(boolean offerWallMode) {
            this.offerWallMode = offerWallMode;
            return this;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            this.releaseMode = releaseMode;
            return this;
        }

        public ParamsBuilder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener listener) {
            this.notAvailableListener = listener;
            return this;
        }

        public ParamsBuilder pollfishOpenedListener(PollfishOpenedListener listener) {
            this.openedListener = listener;
            return this;
        }

        public Params build() {
            return new Params(this);
        }
    }

    public static void initWith(Activity activity, Params initParams) {
        if (initParams.notAvailableListener != null) {
            new Handler(Looper.getMainLooper()).post(initParams.notAvailableListener::onPollfishSurveyNotAvailable);
        }
    }

    /** No survey was received, so there is nothing to open. */
    public static void show() {
    }
}
