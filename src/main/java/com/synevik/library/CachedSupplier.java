/*
 * Exposes a process-wide feature-flag lookup. One shared instance wraps a FeatureFlagsImpl through
 * q1.b and then q1.a, and the static methods read the resulting FeatureFlags through zza.
 */
package com.synevik.library;

public final class CachedSupplier implements ValueSupplier {
    private static final CachedSupplier INSTANCE = new CachedSupplier();
    private final ValueSupplier supplier;

    public CachedSupplier() {
        ValueSupplier flags = com.google.android.gms.internal.measurement.q1.b(new FeatureFlagsImpl());
        this.supplier = com.google.android.gms.internal.measurement.q1.a(flags);
    }

    /**
     * Calls zza on the flags only for its effect, then returns true.
     */
    public static boolean ensureInitialized() {
        INSTANCE.zza().zza();
        return true;
    }

    public static boolean isFeatureEnabled() {
        return INSTANCE.zza().zzb();
    }

    @Override
    public final FeatureFlags zza() {
        return (FeatureFlags) this.supplier.zza();
    }
}
