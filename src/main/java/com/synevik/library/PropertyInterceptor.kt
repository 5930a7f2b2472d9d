package com.synevik.library

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The SDK's hosts name the organization as "_dps_" (ServerConfig.dpsUrl); this puts the stored
 * organization in its place, e.g. https://_dps_.chatvendor.com/x becomes
 * https://acme.chatvendor.com/x. Requests go out unchanged while no organization is stored.
 */
internal class PropertyInterceptor(private val property: NullableStringProperty) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val organization = property.value
        val host = request.url.host
        if (organization.isNullOrBlank() || !host.contains(PLACEHOLDER)) {
            return chain.proceed(request)
        }
        val url = request.url.newBuilder()
            .host(host.replace(PLACEHOLDER, organization.lowercase()))
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    private companion object {
        const val PLACEHOLDER = "_dps_"
    }
}
