package com.synevik.library

import android.graphics.Bitmap

/** Tracks usage counts of bitmaps. */
interface BitmapReferenceCounter {

    /** Marks the [bitmap] as valid or not valid. */
    fun setValid(bitmap: Bitmap, valid: Boolean)

    /** Increments the bitmap's usage count. */
    fun increment(bitmap: Bitmap)

    /** Decrements the bitmap's usage count. */
    fun decrement(bitmap: Bitmap): Boolean
}
