/*
 * Declares no members of its own beyond those of CollectableFlow.
 */
package com.synevik.library

interface FlowProducer<T> : CollectableFlow<T>
