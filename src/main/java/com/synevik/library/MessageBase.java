package com.synevik.library;

/**
 * Base of {@link ProtoMessage}. It declares no members.
 */
public interface MessageBase {
}
