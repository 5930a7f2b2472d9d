package com.synevik.library

/**
 * General requirement for the sort order to ascending or descending.
 */
public enum class SortOrder {
    /** Ascending sort order. */
    ASC,
    /** Descending sort order. */
    DESC,
}
