/*
 * Koin logger that prints messages at or above its configured level to standard output, and sends
 * ERROR and higher to standard error.
 */
package com.synevik.library

import org.koin.core.logger.Level
import org.koin.core.logger.Logger

internal class ConsoleKoinLogger(level: Level) : Logger(level) {

    override fun display(level: Level, msg: String) {
        if (this.level <= level) {
            val printStream = if (level >= Level.ERROR) System.err else System.out
            printStream.println("[$level] [Koin] $msg")
        }
    }
}
