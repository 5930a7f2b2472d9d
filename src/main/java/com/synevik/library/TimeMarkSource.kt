/*
 * Declares a source of elapsed-time marks, with one Monotonic implementation backed by
 * SystemNanoClock. markNow stores SystemNanoClock.read() in a ValueTimeMark. elapsedNow later
 * passes that reading to SystemNanoClock.elapsedFrom.
 */
package com.synevik.library

import kotlin.SinceKotlin
import kotlin.time.ExperimentalTime

@SinceKotlin("1.3")
@ExperimentalTime
public interface TimeMarkSource {

    public fun markNow(): ElapsedTimeMark

    public object Monotonic : TimeMarkSource {

        public override fun markNow(): ElapsedTimeMark =
            ValueTimeMark(readNanos())

        override fun toString(): String =
            SystemNanoClock.toString()

        fun readNanos(): Long =
            SystemNanoClock.read()

        @ExperimentalTime
        @SinceKotlin("1.7")
        @JvmInline
        public value class ValueTimeMark internal constructor(private val reading: Long) :
            ElapsedTimeMark {

            override fun elapsedNow(): Long =
                SystemNanoClock.elapsedFrom(reading)
        }
    }
}
