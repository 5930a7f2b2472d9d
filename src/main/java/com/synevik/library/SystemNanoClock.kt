package com.synevik.library

/**
 * The monotonic clock of [TimeMarkSource.Monotonic]: System.nanoTime().
 */
internal object SystemNanoClock {
    fun read(): Long = System.nanoTime()

    fun elapsedFrom(reading: Long): Long = read() - reading

    override fun toString(): String = "TimeSource(System.nanoTime())"
}
