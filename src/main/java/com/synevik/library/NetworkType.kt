/*
 * Lists network conditions; TEMPORARILY_UNMETERED is marked as needing API level R.
 */
package com.synevik.library

import android.os.Build
import androidx.annotation.RequiresApi

enum class NetworkType {
    NOT_REQUIRED,
    CONNECTED,
    UNMETERED,
    NOT_ROAMING,
    METERED,
    @RequiresApi(api = Build.VERSION_CODES.R) TEMPORARILY_UNMETERED
}
