/*
 * Wraps another SQLite open-helper factory. Each helper it creates is a CopyFromOpenHelper that
 * holds the delegate's helper, the copy source (an asset path, a file or a stream callable) and
 * the schema version.
 */
package com.synevik.library

import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.io.File
import java.io.InputStream
import java.util.concurrent.Callable

class CopyFromOpenHelperFactory(
    private val mCopyFromAssetPath: String?,
    private val mCopyFromFile: File?,
    private val mCopyFromInputStream: Callable<InputStream>?,
    private val mDelegate: SupportSQLiteOpenHelper.Factory
) : SupportSQLiteOpenHelper.Factory {
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        // The version comes from the configuration's callback, and the delegate helper is built
        // from the same configuration.
        return CopyFromOpenHelper(
            configuration.context,
            mCopyFromAssetPath,
            mCopyFromFile,
            mCopyFromInputStream,
            configuration.callback.version,
            mDelegate.create(configuration)
        )
    }
}
