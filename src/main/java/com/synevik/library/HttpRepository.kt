package com.synevik.library

/**
 * The SDK's cache store (StorageModule.CacheStoreFactory); nothing reads from it yet.
 */
internal class HttpRepository
