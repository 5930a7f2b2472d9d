/*
 * A serialisable pair whose toString prints as "(a, b)".
 */
package com.synevik.library

import java.io.Serializable

data class Tuple2<A, B>(val first: A, val second: B) : Serializable {
    override fun toString(): String = "($first, $second)"
}
