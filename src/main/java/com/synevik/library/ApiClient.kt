package com.synevik.library

import org.json.JSONObject

/**
 * The client an [HttpClientHolder] sends through: posts a body to a path relative to its base.
 */
internal interface ApiClient {
    fun post(url: String, jsonObject: JSONObject, responseHandler: ResponseData)
}
