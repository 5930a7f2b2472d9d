package com.synevik.library

internal class ResultMapper {

    /**
     * Builds a new Department from the department's id and name only.
     */
    suspend fun convert(dm: Department): Department = Department(dm.id, dm.name)
}
