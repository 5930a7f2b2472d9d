package com.synevik.library

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Owner of a ViewModelStore (activity, fragment): androidx's ViewModelStoreOwner under the name the SDK's files use.
 */
typealias StoreOwner = ViewModelStoreOwner
