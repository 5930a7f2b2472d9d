/*
 * Declares a Flow that restates collect as an abstract member for implementers.
 */
package com.synevik.library

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

interface CollectableFlow<out T> : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>)
}
