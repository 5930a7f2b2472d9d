package com.synevik.library

/**
 * Pairs the sql text with a way to bind its arguments into a binder.
 */
interface SqlStatement {
    fun bindTo(binder: SqlBinder)

    val sql: String
    val argCount: Int
}
