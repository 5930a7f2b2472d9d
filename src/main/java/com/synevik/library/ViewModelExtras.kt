/*
 * Gives the owner's default creation extras if it implements HasDefaultViewModelProviderFactory,
 * else ContextBase.EmptyContext.
 */
package com.synevik.library

import androidx.lifecycle.HasDefaultViewModelProviderFactory

internal object ViewModelExtras {

  @JvmStatic
  fun getViewModelCreationExtras(owner: StoreOwner) = if (owner is HasDefaultViewModelProviderFactory) {
    owner.defaultViewModelCreationExtras
  } else {
    ContextBase.EmptyContext
  }
}
