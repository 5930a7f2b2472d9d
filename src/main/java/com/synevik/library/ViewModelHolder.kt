/*
 * Pairs a ViewModelStore with an optional StateRegistry. Factory.from takes the store from a
 * StoreOwner's viewModelStore.
 */
package com.synevik.library

import androidx.lifecycle.ViewModelStore

data class ViewModelHolder(
    val store: ViewModelStore,
    val stateRegistry: StateRegistry?
) {
    companion object Factory {
        fun from(storeOwner: StoreOwner, stateRegistry: StateRegistry?): ViewModelHolder {
            return ViewModelHolder(storeOwner.viewModelStore, stateRegistry)
        }
    }
}
