/*
 * Finds the activity's existing Koin scope by its scope id, returning null instead of creating
 * one.
 */
package com.synevik.library

import androidx.activity.ComponentActivity
import org.koin.android.ext.android.getKoin
import org.koin.core.component.getScopeId
import org.koin.core.scope.Scope

fun ComponentActivity.getActivityScope(): Scope? {
    return getKoin().getScopeOrNull(
        getScopeId()
    )
}
