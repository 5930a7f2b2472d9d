/*
 * Attaches a saved-state registry owner to a view through its AndroidX tag.
 */
package com.synevik.library

import android.view.View

@JvmName("set")
fun View.setSavedStateRegistryOwner(owner: StateRegistry?) {
    setTag(androidx.savedstate.R.id.view_tree_saved_state_registry_owner, owner)
}
