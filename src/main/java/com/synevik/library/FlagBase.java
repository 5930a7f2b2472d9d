package com.synevik.library;

import javax.annotation.Nullable;

/**
 * A named flag of a {@link FlagRegistry} with its default value; subclasses parse its text.
 */
abstract class FlagBase {
    final FlagRegistry registry;
    final String name;
    final Object defValue;

    FlagBase(FlagRegistry registry, String name, Object defValue, boolean prefixed, @Nullable Object extra) {
        this.registry = registry;
        this.name = name;
        this.defValue = defValue;
    }

    /** The flag's value from its text, or null when the text is not a valid value. */
    @Nullable
    abstract Object parse(Object valueWithNoPrefix);
}
