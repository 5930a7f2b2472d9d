/*
 * Pairs a fetched Drawable with its sampling flag and DataSource as one FetchResult.
 */
package com.synevik.library

import android.graphics.drawable.Drawable

internal data class DrawableResult(
    val drawable: Drawable,
    val isSampled: Boolean,
    val dataSource: DataSource,
) : FetchResult()
