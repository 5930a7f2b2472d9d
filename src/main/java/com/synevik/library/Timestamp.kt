package com.synevik.library

/**
 * A server time in milliseconds; TimeDataDeserializer fills it from seconds, seconds with a
 * fraction, or a date string. 0 means no time was given.
 */
class Timestamp(var time: Long = 0L) {

    fun toUnixTime(): Long = time
}
