package com.synevik.library

/**
 * The FileProvider authority the SDK shares files through (${applicationId}.filepicker.provider,
 * set at start by SyneVik.initService).
 */
internal object SyneVikConfig {

    var fileProviderAuthority: String = ""

    val authority: String
        get() = fileProviderAuthority

    fun setAuthority(authority: String) {
        fileProviderAuthority = authority
    }
}
