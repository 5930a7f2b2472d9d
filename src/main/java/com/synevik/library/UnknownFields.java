package com.synevik.library;

/**
 * The fields of a {@link ProtoMessage} that its schema does not know. It declares no members.
 */
public interface UnknownFields {
}
