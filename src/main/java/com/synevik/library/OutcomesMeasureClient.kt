package com.synevik.library

internal class OutcomesMeasureClient(
   client: ApiClient,
) : HttpClientHolder(client) {

   override fun sendMeasure(jsonObject: JsonBody, responseHandler: ResponseData) {
      // Posts the body to outcomes/measure; the outcome goes to responseHandler.
      client.post("outcomes/measure", jsonObject, responseHandler)
   }
}
