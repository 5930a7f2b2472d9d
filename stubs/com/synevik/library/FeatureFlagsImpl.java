// Stand-in for Play services measurement's internal feature flags (not served under this name): no
// Play services server hands out flags here, so the feature stays off.
package com.synevik.library;

public final class FeatureFlagsImpl implements FeatureFlags {
    @Override
    public boolean zza() {
        return true;
    }

    @Override
    public boolean zzb() {
        return false;
    }
}
