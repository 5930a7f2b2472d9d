@file:JvmName("InstanceKeys")

package com.synevik.library

/**
 * A null type qualifier leaves the middle segment empty, for example name::scope.
 */
fun buildKey(
    clazz: ClassKey<*>,
    typeQualifier: DefinitionQualifier?,
    scopeQualifier: DefinitionQualifier,
) = buildString {
    append(fullNameOf(clazz))
    append(":")
    append(typeQualifier?.value ?: "")
    append(":")
    append(scopeQualifier)
}
