package com.synevik.library

/**
 * Collects given flow into [FlowCollector]
 */
internal interface Flow<T> {
   /**
    * Collects given flow into [collector]
    */
   suspend fun collect(collector: FlowCollector<in T>)
}
