/*
 * Tells WorkManager when work that needs a connected network must wait: hasConstraint selects
 * specs requiring NetworkType.CONNECTED, and isConstrained reports true while the tracked
 * NetworkState is unusable.
 */
package com.synevik.library

import android.os.Build
import androidx.work.NetworkType
import androidx.work.impl.constraints.NetworkState
import androidx.work.impl.constraints.controllers.ConstraintController
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkSpec

internal class NetworkConstraintController(
    tracker: ConstraintTracker<NetworkState>
) : ConstraintController<NetworkState>(tracker) {

    override fun isConstrained(value: NetworkState): Boolean {
        // From API 26, a connected but unvalidated network still blocks the work. Older versions
        // check only the connection.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            !value.isConnected || !value.isValidated
        } else {
            !value.isConnected
        }
    }

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED
    }
}
