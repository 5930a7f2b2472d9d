/*
 * Callback that receives response data together with the JSON request it answers.
 */
package com.synevik.library

import org.json.JSONObject

internal interface ResponseCallback {

    fun onResponse(request: JSONObject, response: ResponseData)
}
