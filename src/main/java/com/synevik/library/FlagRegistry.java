package com.synevik.library;

/**
 * Where a {@link FlagBase} flag is registered. It declares no members.
 */
class FlagRegistry {
}
