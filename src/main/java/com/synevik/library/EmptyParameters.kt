/*
 * Creates a Koin ParametersHolder that holds no values.
 */
package com.synevik.library

import org.koin.core.parameter.ParametersHolder

fun emptyParametersHolder() = ParametersHolder()
