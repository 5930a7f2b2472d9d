/*
 * Base for suspend lambdas carrying a fixed arity; toString renders the lambda via Reflection only
 * while no completion continuation is attached.
 */
package com.synevik.library

@SinceKotlin("1.3")
abstract class ArityLambda(override val arity: Int, completion: Continuation<Any?>?) :
    RestrictedContinuationImpl(completion), FunctionBase<Any?> {

    constructor(arity: Int) : this(arity, null)

    override fun toString(): String {
        return if (completion == null)
            Reflection.renderLambdaToString(this)
        else
            super.toString()
    }
}
