/*
 * An immutable snapshot of four network connection flags.
 */
package com.synevik.library

data class NetworkState(
    val isConnected: Boolean,
    val isValidated: Boolean,
    val isMetered: Boolean,
    val isNotRoaming: Boolean
)
