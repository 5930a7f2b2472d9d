/*
 * Contract for converting T into V, where handles accepts every input unless overridden.
 */
package com.synevik.library

interface DataMapper<T : Any, V : Any> {
    fun handles(data: T): Boolean = true
    fun map(data: T): V
}
