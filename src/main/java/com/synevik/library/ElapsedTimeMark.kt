package com.synevik.library

/**
 * A point in time taken from a [TimeMarkSource]; it tells how many nanoseconds have passed since.
 */
interface ElapsedTimeMark {
    fun elapsedNow(): Long
}
