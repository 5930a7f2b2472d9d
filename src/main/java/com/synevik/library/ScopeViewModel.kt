/*
 * Closes its Koin scope when the ViewModel is cleared.
 */
package com.synevik.library

import androidx.lifecycle.ViewModel
import org.koin.core.scope.Scope

class ScopeViewModel : ViewModel() {
    var scope: Scope? = null

    override fun onCleared() {
        super.onCleared()
        // A scope that is already closed is skipped, and the field is set to null either way.
        scope?.takeIf { it.isNotClosed() }?.let {
            it.logger.debug("Closing scope $scope")
            it.close()
        }
        scope = null
    }
}
