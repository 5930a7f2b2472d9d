package com.synevik.library

internal class ConsoleKoinLogger(level: KoinLogLevel) : KoinLogger(level) {

    override fun display(level: KoinLogLevel, msg: String) {
        // Shows messages at or above the configured level; ERROR and higher go to stderr.
        if (this.level <= level) {
            val printStream = if (level >= KoinLogLevel.ERROR) System.err else System.out
            printStream.println("[$level] [Koin] $msg")
        }
    }
}
