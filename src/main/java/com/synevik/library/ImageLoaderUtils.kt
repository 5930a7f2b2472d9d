package com.synevik.library

import android.content.Context
import android.view.View
import coil.util.Utils
import coil.util.requestManager
import okhttp3.Cache

object ImageLoaderUtils {
    /**
     * Create [okhttp3.Cache] object in the default cache directory.
     */
    @JvmStatic
    fun createHttpCache(context: Context): Cache {
        // The cache size is derived from this same directory, so both refer to one location.
        val directory = Utils.getDefaultCacheDirectory(context)
        val size = Utils.calculateDiskCacheSize(directory)
        return Cache(directory, size)
    }

    @JvmStatic
    fun cancelImageRequest(view: View) {
        view.requestManager.a()
    }

    @JvmStatic
    fun getImageDisposable(view: View): ImageResult.Metadata? {
        return view.requestManager.c()
    }
}
