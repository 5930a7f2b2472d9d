package com.synevik.library

/**
 * The client an [HttpClientHolder] sends through. It declares no members.
 */
interface ApiClient
