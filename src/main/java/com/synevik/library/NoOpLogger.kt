package com.synevik.library

/**
 * Level NONE plus an empty log body, so nothing is written.
 */
internal class NoOpLogger : KoinLogger(KoinLogLevel.NONE) {
   // Logging is disabled
   override fun log(level: KoinLogLevel, msg: String) {
   }
}
