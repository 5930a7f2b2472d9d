// Stand-in for Play services measurement's internal suppliers (obfuscated q1): a supplier of a fixed value
// and a supplier that asks another once and keeps its answer.
package com.google.android.gms.internal.measurement;

import com.synevik.library.ValueSupplier;

public final class q1 {
    private q1() {
    }

    /** Supplies value every time. */
    public static ValueSupplier b(final Object value) {
        return new ValueSupplier() {
            @Override
            public Object zza() {
                return value;
            }
        };
    }

    /** Asks delegate on the first call only and hands out that answer afterwards. */
    public static ValueSupplier a(final ValueSupplier delegate) {
        return new ValueSupplier() {
            private volatile boolean done;
            private Object value;

            @Override
            public synchronized Object zza() {
                if (!done) {
                    value = delegate.zza();
                    done = true;
                }
                return value;
            }
        };
    }
}
