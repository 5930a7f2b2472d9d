/*
 * Holds one shared okio byte sequence, parsed once from a hex literal.
 */
package com.synevik.library

import okio.ByteString
import okio.ByteString.Companion.decodeHex

val syncFlushMarker: ByteString = "000000ffff".decodeHex()
