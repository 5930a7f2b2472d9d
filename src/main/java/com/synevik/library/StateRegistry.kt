package com.synevik.library

import androidx.savedstate.SavedStateRegistryOwner

/**
 * Owner of a saved-state registry: androidx's SavedStateRegistryOwner under the name the SDK's files use.
 */
typealias StateRegistry = SavedStateRegistryOwner
