// Stand-in for Play services' bundled protobuf: a message that could not be read.
package com.google.android.gms.internal.ads;

import java.io.IOException;

public class zzbbu extends IOException {

    public zzbbu(String message) {
        super(message);
    }
}
