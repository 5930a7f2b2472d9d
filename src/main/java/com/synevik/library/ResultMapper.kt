package com.synevik.library

internal class ResultMapper {

    /**
     * Builds a new DepartmentResult from the department's id and name only.
     */
    suspend fun convert(dm: Department): DepartmentResult = DepartmentResult(dm.id, dm.name)
}
