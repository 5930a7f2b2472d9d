package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class DepartmentsResponse(
    @SerializedName("data") val data: DepartmentsData = DepartmentsData()
)
