/*
 * Reports whether the owner's lifecycle is CREATED, STARTED or RESUMED.
 */
package com.synevik.library

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

fun LifecycleOwner.isAtLeastCreated() = lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
