package com.synevik.library

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects given flow into [FlowCollector]
 */
internal interface Flow<T> {
   /**
    * Collects given flow into [collector]
    */
   suspend fun collect(collector: FlowCollector<in T>)
}
