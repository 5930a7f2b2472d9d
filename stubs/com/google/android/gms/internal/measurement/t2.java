// Stand-in for Play services' bundled protobuf (measurement): a message.
package com.google.android.gms.internal.measurement;

public interface t2 {
}
