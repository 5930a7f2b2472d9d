package com.synevik.library

/**
 * GDPR consent settings of the application: whether consent is asked online and offline, and the
 * policy link.
 */
data class ChatState2(
    val isGdprAcceptance: Boolean,
    val isGdprAcceptanceOffline: Boolean,
    val gdprPolicyLink: String?
) {
    /**
     * The policy link shown beside the consent checkbox.
     */
    val text: String?
        get() = gdprPolicyLink

    fun isEnabled(offline: Boolean): Boolean =
        if (offline) isGdprAcceptanceOffline else isGdprAcceptance
}
