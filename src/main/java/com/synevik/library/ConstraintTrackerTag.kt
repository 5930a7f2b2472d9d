/*
 * Holds a file-private log tag built with WorkManager's Logger.tagWithPrefix.
 */
package com.synevik.library

import androidx.work.Logger

private val TAG: String = Logger.tagWithPrefix("ConstraintTracker")
