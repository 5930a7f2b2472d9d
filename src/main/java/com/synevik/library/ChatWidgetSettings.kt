package com.synevik.library

/**
 * Widget settings pushed while a session runs; each null field leaves the stored value as it is
 * (ChatSessionManager.applySettings).
 */
data class ChatWidgetSettings(
    val displayName: String? = null,
    val isMuted: Boolean? = null,
    val isChatAvailable: Boolean? = null,
    val isAutoRefreshDisabled: Boolean? = null,
    val isInsideOperatingHours: Boolean? = null
)
