package com.synevik.library

internal interface ResponseCallback {

    /**
     * Gets the request body that was sent together with its response data.
     */
    fun onResponse(request: JsonBody, response: ResponseData)
}
