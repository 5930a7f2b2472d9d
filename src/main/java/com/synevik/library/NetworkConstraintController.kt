package com.synevik.library

import android.os.Build
import androidx.work.impl.constraints.controllers.ConstraintController
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkSpec

internal class NetworkConstraintController(
    tracker: ConstraintTracker<m61>
) : ConstraintController<m61>(tracker) {

    /**
     * On API 26 and up, work is blocked unless both checks pass. Below that, only the first check
     * counts.
     */
    override fun isConstrained(value: m61): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            !value.a() || !value.d()
        } else {
            !value.a()
        }
    }

    /**
     * Only work requiring a connected network is governed here.
     */
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType == p61.CONNECTED
    }
}
