/*
 * A BitmapReferenceCounter that ignores every call. decrement always returns false.
 */
package com.synevik.library

import android.graphics.Bitmap

object NoOpBitmapTracker : BitmapReferenceCounter {
    override fun increment(bitmap: Bitmap) {}
    override fun decrement(bitmap: Bitmap): Boolean { return false }
    override fun setValid(bitmap: Bitmap, valid: Boolean) {}
}
