/*
 * An OkHttp interceptor base that turns failures into ordinary responses. Subclasses make the call
 * in proceed. An unsuccessful response is rebuilt with its error body text as both the message and
 * the body. Any exception becomes a synthetic response with code 999.
 */
package com.synevik.library

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

abstract class ErrorHandlingInterceptor : Interceptor {

    @Throws(IOException::class, InterruptedException::class)
    abstract fun proceed(chain: Interceptor.Chain): Response

    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response

        try {
            response = proceed(chain)

            if (!response.isSuccessful) {
                // string() consumes the original body. A missing body gives the text "null"
                // through toString on a null value.
                val error = response.body?.string().toString()
                response = Response.Builder()
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .code(response.code)
                    .message(error)
                    .body(ResponseBody.create(null, error))
                    .build()
            }
        } catch (inner: Exception) {
            // Every Exception, IOException included, ends up here, and a null localized message
            // becomes "unknown error".
            response = Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(999)
                .message("Error")
                .body(ResponseBody.create(null, inner.localizedMessage ?: "unknown error"))
                .build()
        }

        return response
    }
}
