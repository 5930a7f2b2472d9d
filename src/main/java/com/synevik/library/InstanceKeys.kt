/*
 * buildKey joins the class's full name, the type qualifier's value (empty when null) and the scope
 * qualifier with colons. The scope part comes from the qualifier object's own string form, not its
 * value.
 */
@file:JvmName("InstanceKeys")

package com.synevik.library

import kotlin.reflect.KClass
import org.koin.core.qualifier.Qualifier
import org.koin.ext.getFullName

fun buildKey(
    clazz: KClass<*>,
    typeQualifier: Qualifier?,
    scopeQualifier: Qualifier,
) = buildString {
    append(clazz.getFullName())
    append(":")
    append(typeQualifier?.value ?: "")
    append(":")
    append(scopeQualifier)
}
