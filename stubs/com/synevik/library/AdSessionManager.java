// Stand-in for the IAB Open Measurement SDK (not published to a registry): the ad sessions being measured.
// Nothing here starts a measurement, so the list stays empty.
package com.synevik.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AdSessionManager {
    private static final AdSessionManager INSTANCE = new AdSessionManager();

    private final List<AdSession> sessions = new ArrayList<>();

    private AdSessionManager() {
    }

    public static AdSessionManager getInstance() {
        return INSTANCE;
    }

    public Collection<AdSession> getSessions() {
        return sessions;
    }
}
