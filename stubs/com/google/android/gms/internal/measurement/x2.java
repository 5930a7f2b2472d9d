// Stand-in for Play services' bundled protobuf (measurement): the stream a message is written to.
package com.google.android.gms.internal.measurement;

public abstract class x2 {
}
