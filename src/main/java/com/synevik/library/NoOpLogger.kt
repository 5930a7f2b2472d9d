/*
 * Koin logger at Level.NONE whose display drops every message.
 */
package com.synevik.library

import org.koin.core.logger.Level
import org.koin.core.logger.Logger

internal class NoOpLogger : Logger(Level.NONE) {
   // Logging is disabled
   override fun display(level: Level, msg: String) {
   }
}
