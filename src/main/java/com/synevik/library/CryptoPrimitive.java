package com.synevik.library;

/**
 * What {@link PrimitiveSetFactory#create} hands back. It declares no members.
 */
public interface CryptoPrimitive {
}
