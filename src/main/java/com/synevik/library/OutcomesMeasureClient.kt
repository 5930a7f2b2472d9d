/*
 * Posts each JSON object it is given to outcomes/measure through the inherited client, passing the
 * handler along.
 */
package com.synevik.library

import org.json.JSONObject

internal class OutcomesMeasureClient(
   client: ApiClient,
) : HttpClientHolder(client) {

   override fun onResponse(jsonObject: JSONObject, responseHandler: ResponseData) {
      client.post("outcomes/measure", jsonObject, responseHandler)
   }
}
