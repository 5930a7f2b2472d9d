/*
 * Generic Room DAO base: insert replaces any row with a conflicting key, and delete removes the
 * matching entity.
 */
package com.synevik.library

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy

interface EntityDao<T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: T)

    @Delete
    suspend fun delete(entity: T)
}
