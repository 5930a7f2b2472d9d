/*
 * Holds twelve image request settings, each nullable, and gives the set value semantics. Two
 * instances are equal only when every field matches, and hashCode folds the same fields in
 * declaration order, so equal instances hash alike. toString prints every field by name.
 */
package com.synevik.library

import android.graphics.Bitmap
import androidx.lifecycle.Lifecycle
import coil.transition.Transition
import kotlinx.coroutines.CoroutineDispatcher
import coil.request.CachePolicy
import coil.size.Scale
import coil.size.SizeResolver

/**
 * Every field may be null. In equals, a null field matches only another null, and in hashCode it
 * contributes 0.
 */
internal class DefinedRequestOptions(
    val lifecycle: Lifecycle?,
    val sizeResolver: SizeResolver?,
    val scale: Scale?,
    val dispatcher: CoroutineDispatcher?,
    val transition: Transition?,
    val precision: DateMatchMode?,
    val bitmapConfig: Bitmap.Config?,
    val allowHardware: Boolean?,
    val allowRgb565: Boolean?,
    val memoryCachePolicy: CachePolicy?,
    val diskCachePolicy: CachePolicy?,
    val networkCachePolicy: CachePolicy?
) {

    /**
     * Keep this field list in step with hashCode. A field that is hashed but not compared would
     * let equal instances hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is DefinedRequestOptions &&
            lifecycle == other.lifecycle &&
            sizeResolver == other.sizeResolver &&
            scale == other.scale &&
            dispatcher == other.dispatcher &&
            transition == other.transition &&
            precision == other.precision &&
            bitmapConfig == other.bitmapConfig &&
            allowHardware == other.allowHardware &&
            allowRgb565 == other.allowRgb565 &&
            memoryCachePolicy == other.memoryCachePolicy &&
            diskCachePolicy == other.diskCachePolicy &&
            networkCachePolicy == other.networkCachePolicy
    }

    /**
     * This is the usual multiply-by-31 fold. If all fields are null, the result is 0. If only
     * lifecycle is set, with hash h, the result is h times 31 eleven times (31^11·h), with Int
     * overflow wrapping silently.
     */
    override fun hashCode(): Int {
        var result = lifecycle?.hashCode() ?: 0
        result = 31 * result + (sizeResolver?.hashCode() ?: 0)
        result = 31 * result + (scale?.hashCode() ?: 0)
        result = 31 * result + (dispatcher?.hashCode() ?: 0)
        result = 31 * result + (transition?.hashCode() ?: 0)
        result = 31 * result + (precision?.hashCode() ?: 0)
        result = 31 * result + (bitmapConfig?.hashCode() ?: 0)
        result = 31 * result + (allowHardware?.hashCode() ?: 0)
        result = 31 * result + (allowRgb565?.hashCode() ?: 0)
        result = 31 * result + (memoryCachePolicy?.hashCode() ?: 0)
        result = 31 * result + (diskCachePolicy?.hashCode() ?: 0)
        result = 31 * result + (networkCachePolicy?.hashCode() ?: 0)
        return result
    }

    /**
     * The text is for logging only and plays no part in equality.
     */
    override fun toString(): String {
        return "DefinedRequestOptions(lifecycle=$lifecycle, sizeResolver=$sizeResolver, scale=$scale, " +
            "dispatcher=$dispatcher, transition=$transition, precision=$precision, bitmapConfig=$bitmapConfig, " +
            "allowHardware=$allowHardware, allowRgb565=$allowRgb565, memoryCachePolicy=$memoryCachePolicy, " +
            "diskCachePolicy=$diskCachePolicy, networkCachePolicy=$networkCachePolicy)"
    }
}
