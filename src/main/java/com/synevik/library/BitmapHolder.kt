package com.synevik.library

import android.graphics.Bitmap

// Holds a decoded bitmap.
class BitmapHolder(private val bitmap: Bitmap) : NonInstantiable() {

}
