package com.synevik.library;

/**
 * Converts a value for a {@link ConverterEntry}. It declares no members.
 */
interface ValueConverter {
}
