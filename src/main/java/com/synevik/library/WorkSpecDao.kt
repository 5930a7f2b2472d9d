package com.synevik.library

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.work.impl.model.WorkSpec

@Dao
interface WorkSpecDao {

    /**
     * Runs the statement once and returns its rows. Unlike observeRawWorkSpecs, nothing is sent
     * again when the table changes.
     */
    @RawQuery(observedEntities = [WorkSpec::class])
    fun queryRawWorkSpecs(query: SqlStatement): List<WorkSpec.WorkInfoPojo>

    /**
     * Returns a [LiveData] list of [WorkSpec.WorkInfoPojo] given a [SqlStatement] query.
     *
     * @return A [LiveData] list of [WorkSpec.WorkInfoPojo]s that correspond to the [query].
     */
    @RawQuery(observedEntities = [WorkSpec::class])
    fun observeRawWorkSpecs(query: SqlStatement): LiveData<List<WorkSpec.WorkInfoPojo>>
}
