package com.synevik.library

import androidx.sqlite.db.SupportSQLiteProgram

/**
 * Pairs the sql text with a way to bind its arguments into a binder. Compiled, the statement is
 * run either for side effects or for a single result value.
 */
interface SqlStatement : SupportSQLiteProgram {
    fun bindTo(binder: SupportSQLiteProgram)

    val sql: String
    val argCount: Int

    fun execute()
    fun executeUpdateDelete(): Int
    fun executeInsert(): Long
    fun simpleQueryForLong(): Long
    /**
     * Unlike the long query, this may return null.
     */
    fun simpleQueryForString(): String?
}
