package com.synevik.library

/**
 * Whether AppConfig.load reads the asset config.json at start.
 */
internal object ConfigFlags {
    const val enabled: Boolean = true
}
