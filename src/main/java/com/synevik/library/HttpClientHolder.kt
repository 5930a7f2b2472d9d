/*
 * An abstract ResponseCallback that keeps the ApiClient passed at construction.
 */
package com.synevik.library

internal abstract class HttpClientHolder(val client: ApiClient): ResponseCallback
