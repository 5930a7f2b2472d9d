/*
 * Holds a message value and its serialized bytes, either of which may be present, and fills in the
 * other on demand under the instance lock. The volatile fields let getBytes and initValue skip the
 * lock once a value is published. replaceValue discards cached bytes so they are rebuilt from the
 * new value.
 */
package com.synevik.library;

import com.google.android.gms.internal.ads.q7;
import com.google.android.gms.internal.ads.z6;
import com.google.android.gms.internal.ads.zzbbu;

public class LazyFieldHolder {
    private static final q7 DEFAULT_REGISTRY = q7.c();
    private volatile MessageLite value;
    private volatile z6 cachedBytes;
    private z6 extension;

    /**
     * Double-checked: only the first caller under the lock installs defaultInstance and sets
     * cachedBytes to z6.a, and later calls return the stored value.
     */
    private final MessageLite initValue(MessageLite defaultInstance) {
        if (this.value == null) {
            synchronized (this) {
                if (this.value == null) {
                    try {
                        if (false) {
                            throw (zzbbu) null;
                        }
                        this.value = defaultInstance;
                        this.cachedBytes = z6.a;
                    } catch (zzbbu e) {
                        this.value = defaultInstance;
                        this.cachedBytes = z6.a;
                    }
                }
            }
        }
        return this.value;
    }

    /**
     * Prefers cached bytes. Otherwise it stores z6.a when there is no value, or the value's e()
     * result when there is one, and returns what it stored.
     */
    public final z6 getBytes() {
        if (this.cachedBytes != null) {
            return this.cachedBytes;
        }
        synchronized (this) {
            if (this.cachedBytes != null) {
                return this.cachedBytes;
            }
            if (this.value == null) {
                this.cachedBytes = z6.a;
            } else {
                this.cachedBytes = this.value.e();
            }
            return this.cachedBytes;
        }
    }

    /**
     * Takes no lock and fills no cache; with neither bytes nor a value it reports 0.
     */
    public final int getSerializedSize() {
        if (this.cachedBytes != null) {
            return this.cachedBytes.size();
        }
        if (this.value != null) {
            return this.value.a();
        }
        return 0;
    }

    /**
     * Clears extension and cachedBytes before setting the new value, and returns the previous
     * value, which may be null.
     */
    public final MessageLite replaceValue(MessageLite value) {
        MessageLite originalValue = this.value;
        this.extension = null;
        this.cachedBytes = null;
        this.value = value;
        return originalValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LazyFieldHolder)) {
            return false;
        }
        // Two holders without values compare by bytes, and two with values compare by value. When
        // only one side has a value, the other side is first given that value's h() result through
        // initValue.
        LazyFieldHolder other = (LazyFieldHolder) o;
        LazyField value = this.value;
        LazyField thisField = other.value;
        if (value == null && thisField == null) {
            return getBytes().equals(other.getBytes());
        }
        if (value != null && thisField != null) {
            return value.equals(thisField);
        }
        if (value != null) {
            return value.equals(other.initValue(value.h()));
        }
        return initValue(thisField.h()).equals(thisField);
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 1, so equal holders always share a hash code.
        return 1;
    }
}
