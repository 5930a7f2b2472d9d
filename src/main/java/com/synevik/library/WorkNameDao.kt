/*
 * Room DAO for the workname table. It lists the names tied to a work spec id and inserts names,
 * skipping rows that conflict.
 */
package com.synevik.library

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.work.impl.model.WorkName

@Dao
internal interface WorkNameDao {

    @Query("SELECT name FROM workname WHERE work_spec_id=:workSpecId")
    fun getWorkNames(workSpecId: String): List<String>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertWorkName(workName: WorkName)
}
