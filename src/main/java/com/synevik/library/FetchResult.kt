package com.synevik.library

/**
 * What a [Fetcher] hands back for one request; [DrawableResult] is the drawable form.
 */
abstract class FetchResult
