/*
 * Koin qualifier keyed by a class's full name; two keys are equal only when both have the same
 * runtime class and the same name, and the hash follows that name.
 */
package com.synevik.library

import kotlin.reflect.KClass
import org.koin.core.qualifier.Qualifier
import org.koin.ext.getFullName

internal class TypeKey(
    private val type: KClass<*>,
) : Qualifier {
    override val value: String = type.getFullName()
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (this::class != other?.let { it::class }) {
            return false
        }
        other as TypeKey
        return value == other.value
    }

    override fun hashCode(): Int = value.hashCode()
    override fun toString() = "q:'$value'"
}
