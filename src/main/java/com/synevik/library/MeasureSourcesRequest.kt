package com.synevik.library

class MeasureSourcesRequest constructor(client: ApiClient) : HttpClientHolder(client) {

    override fun sendEvent(jsonObject: JsonBody, responseHandler: ResponseData) {
        // Every event goes to the same endpoint, whatever the body contains.
        client.send("outcomes/measure_sources", jsonObject, responseHandler)
    }
}
