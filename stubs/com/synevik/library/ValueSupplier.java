// Stand-in for Play services measurement's internal supplier type (not served under this name), as
// CachedSupplier uses it: something that hands out a value.
package com.synevik.library;

public interface ValueSupplier {
    Object zza();
}
