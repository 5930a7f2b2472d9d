package com.synevik.library;

import com.google.android.gms.internal.ads.z6;

/**
 * A parsed message that {@link LazyFieldHolder} holds: its size and its bytes when serialized.
 */
public interface MessageLite extends LazyField {
    /** The serialized size in bytes. */
    int a();

    /** The message serialized. */
    z6 e();
}
