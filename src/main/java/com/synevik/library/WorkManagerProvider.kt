package com.synevik.library

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl

/**
 * Object that should be used to initialize required [WorkManager] instances.
 */
object WorkManagerProvider {
    /**
     * Get [WorkManager] instance or initialize new one if it's not done yet
     *
     * @return [WorkManager] instance
     */
    @Synchronized
    @JvmStatic
    fun getWorkManager(context: Context): WorkManager {
        // WorkManager.initialize throws if called twice. @Synchronized stops two callers from both
        // passing this check.
        if (!isInitialized()) {
            WorkManager.initialize(context, Configuration.Builder().build())
        }
        return WorkManager.getInstance(context)
    }

    /**
     * WorkManagerImpl is restricted API; getInstance() is null until initialization.
     */
    @SuppressLint("RestrictedApi")
    private fun isInitialized(): Boolean = WorkManagerImpl.getInstance() != null
}
