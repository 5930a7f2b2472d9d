// Stand-in for the IAB Open Measurement SDK (not published to a registry): one measured ad, its view and
// the friendly obstructions registered over it, as AdViewTracker reads them.
package com.synevik.library;

import android.view.View;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class AdSession {
    private final String id = UUID.randomUUID().toString();
    private final View adView;
    private final List<FriendlyObstruction> obstructions = new ArrayList<>();
    private boolean active;

    public AdSession(View adView) {
        this.adView = adView;
    }

    public String getId() {
        return id;
    }

    public View getAdView() {
        return adView;
    }

    public List<FriendlyObstruction> getObstructions() {
        return obstructions;
    }

    public boolean isActive() {
        return active;
    }
}
