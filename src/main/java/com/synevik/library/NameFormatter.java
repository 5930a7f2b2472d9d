package com.synevik.library;

/**
 * Makes log tags from class names.
 */
final class NameFormatter {
    /** Android refuses log tags longer than this. */
    private static final int MAX_TAG_LENGTH = 23;

    private NameFormatter() {
    }

    static String makeLogTag(String name) {
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }
}
