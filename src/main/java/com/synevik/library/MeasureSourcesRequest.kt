/*
 * Posts the given JSON object to outcomes/measure_sources through the held ApiClient, passing the
 * response handler along.
 */
package com.synevik.library

import org.json.JSONObject

internal class MeasureSourcesRequest constructor(client: ApiClient) : HttpClientHolder(client) {

    override fun onResponse(jsonObject: JSONObject, responseHandler: ResponseData) {
        client.post("outcomes/measure_sources", jsonObject, responseHandler)
    }
}
