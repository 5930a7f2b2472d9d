package com.synevik.library

import androidx.sqlite.db.SupportSQLiteProgram

/**
 * Pairs the sql text with a way to bind its arguments into a binder.
 */
interface SqlStatement {
    fun bindTo(binder: SupportSQLiteProgram)

    val sql: String
    val argCount: Int
}
