/*
 * Names four data origins: memory cache, memory, disk and network.
 */
package com.synevik.library

internal enum class DataSource {
    MEMORY_CACHE,
    MEMORY,
    DISK,
    NETWORK
}
