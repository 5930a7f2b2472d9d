package com.synevik.library

import android.content.Context
import android.view.View
import coil.request.ImageResult
import coil.util.CoilUtils
import okhttp3.Cache

object ImageLoaderUtils {
    /**
     * Create [okhttp3.Cache] object in the default cache directory.
     */
    @JvmStatic
    fun createHttpCache(context: Context): Cache {
        // Coil's default cache: its size is derived from the same directory it lives in.
        return CoilUtils.createDefaultCache(context)
    }

    @JvmStatic
    fun cancelImageRequest(view: View) {
        CoilUtils.clear(view)
    }

    @JvmStatic
    fun getImageDisposable(view: View): ImageResult.Metadata? {
        return CoilUtils.metadata(view)
    }
}
