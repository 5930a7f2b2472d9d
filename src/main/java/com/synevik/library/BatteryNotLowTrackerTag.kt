/*
 * Holds a log tag built once, with WorkManager's Logger prefix, for battery-not-low tracking.
 */
package com.synevik.library

import androidx.work.Logger

internal object BatteryNotLowTrackerTag {
    val TAG: String = Logger.tagWithPrefix("BatteryNotLowTracker")
}
