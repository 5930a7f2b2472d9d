package com.synevik.library

import androidx.work.Logger

internal object WorkDbPathHelper {

    /**
     * The tag goes through the WorkManager Logger prefix so entries share its format.
     */
    val TAG: String = Logger.tagWithPrefix("WrkDbPathHelper")

    // Suffixes of the companion files that SQLite keeps next to a database file
    val SUFFIXES = arrayOf("-journal", "-shm", "-wal")
}
