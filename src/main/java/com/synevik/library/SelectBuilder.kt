/*
 * Declares one internal hook for registering a select clause, where block receives a Q and
 * produces the select's result R.
 */
package com.synevik.library

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.selects.SelectInstance

public interface SelectBuilder<out Q> {
    @InternalCoroutinesApi
    public fun <R> registerSelect(select: SelectInstance<R>, block: suspend (Q) -> R)
}
