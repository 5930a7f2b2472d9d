/*
 * Reads page identifiers from JSON, giving null for absent keys.
 */
package com.synevik.library

import org.json.JSONObject

internal open class PageInfo(jsonObject: JSONObject) {

    val pageId: String? = jsonObject.optString("pageId", null)

    private val pageIndex: String? = jsonObject.optString("pageIndex", null)
}
