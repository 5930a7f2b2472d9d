package com.synevik.library

import org.json.JSONObject

/**
 * One side (direct or indirect) of an [OsOutcomeSource], as the JSON it is sent as.
 */
interface OutcomeBody {
    fun toJson(): JSONObject
}
