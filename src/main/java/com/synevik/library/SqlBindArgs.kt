/*
 * Records SQLite bind calls in a plain list instead of a real statement. As a result, bindings
 * holds the values in placeholder order, with index 1 at list position 0.
 */
package com.synevik.library

import androidx.sqlite.db.SupportSQLiteProgram

class SqlBindArgs : SupportSQLiteProgram {

    val bindings = mutableListOf<Any?>()

    private fun setBinding(index: Int, value: Any?) {
        // Bind args are one-indexed
        val i = index - 1
        if (i >= bindings.size) {
            // Skipped positions are padded with null. For example, binding index 4 on an empty
            // list adds three nulls and then the value, giving size 4.
            for (j in bindings.size until i) {
                bindings.add(null)
            }
            bindings.add(value)
        } else {
            bindings[i] = value
        }
    }

    override fun bindNull(index: Int) = setBinding(index, null)

    override fun bindLong(index: Int, value: Long) = setBinding(index, value)

    override fun bindDouble(index: Int, value: Double) = setBinding(index, value)

    override fun bindString(index: Int, value: String) = setBinding(index, value)

    override fun bindBlob(index: Int, value: ByteArray) = setBinding(index, value)

    /**
     * Empties the list, so the next bind starts padding from position 0 again.
     */
    override fun clearBindings() = bindings.clear()

    override fun close() {
        // nothing to do
    }
}
