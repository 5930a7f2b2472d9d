/*
 * Bundles a Koin instance, a scope and optional parameters into one value.
 */
package com.synevik.library

import org.koin.core.Koin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ResolutionContext(val koin: Koin, val scope: Scope, parameters: ParametersHolder? = null) {
    val parameters: ParametersHolder? = parameters
}
