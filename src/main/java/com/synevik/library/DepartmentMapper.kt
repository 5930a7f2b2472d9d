package com.synevik.library

/**
 * Orders the departments of one schedule for the picker: by name, then by id.
 */
internal class DepartmentMapper {
    fun map(departments: List<Department>): List<Department> =
        departments.sortedWith(compareBy({ it.name }, { it.id }))
}
