/*
 * Exposes a SupportSQLiteOpenHelper for code that needs database access.
 */
package com.synevik.library

import androidx.sqlite.db.SupportSQLiteOpenHelper

interface SqliteHelperProvider {
  val openHelper: SupportSQLiteOpenHelper
}
