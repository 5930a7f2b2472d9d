package com.synevik.library

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * Base class for lambdas that carries their arity and renders their signature in [toString].
 */
abstract class AbstractLambda<out R>(override val arity: Int) : FunctionBase<R>, Serializable {
    /**
     * Reflection renders the lambda signature, for example (Int) -> String, instead of the class
     * name and hash.
     */
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
