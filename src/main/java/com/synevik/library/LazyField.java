package com.synevik.library;

/**
 * A message field as {@link LazyFieldHolder} compares it: it gives the default instance of its type.
 */
public interface LazyField {
    /** The default instance of this message's type. */
    MessageLite h();
}
