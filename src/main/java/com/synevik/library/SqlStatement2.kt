package com.synevik.library

/**
 * Compiled statement, run either for side effects or for a single result value.
 */
public interface SqlStatement : SqlProgram {
    public fun execute()
    public fun executeUpdateDelete(): Int
    public fun executeInsert():Long
    public fun simpleQueryForLong():Long
    /**
     * Unlike the long query, this may return null.
     */
    public fun simpleQueryForString(): String?
}
