package com.synevik.library

/**
 * The file picker's settings; its authority is SyneVikConfig's.
 */
internal object FilePickerConfig {
    val config: SyneVikConfig
        get() = SyneVikConfig
}
