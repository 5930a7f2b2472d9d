/*
 * A Coil transformation that scales a bitmap to cover the target size and clips the overflow, with
 * vertical placement chosen by CropType. transform takes an output bitmap from the pool, draws the
 * scaled source onto it and then puts the source back into the pool. key() adds the crop type to
 * the class name, so each alignment is cached separately.
 */
package com.synevik.library

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF

import coil.size.PixelSize
import coil.size.Size
import coil.bitmap.BitmapPool
import coil.transform.Transformation

class CropTransformation
/**
 * Create a new instance of `CropTransformation`.
 *
 * @param cropType Alignment of the cropped image.
 */
    (private val cropType: CropType = CropType.CENTER) : Transformation {

    /**
     * Scales `bitmap` to cover `size`, centering it horizontally and aligning it
     * vertically according to [cropType].
     */
    override suspend fun transform(pool: BitmapPool, bitmap: Bitmap, size: Size): Bitmap {
        // When the size is not a PixelSize, the output keeps the source dimensions.
        val desiredWidth = if (size is PixelSize) size.width else bitmap.width
        val desiredHeight = if (size is PixelSize) size.height else bitmap.height
        val config = bitmap.config ?: Bitmap.Config.ARGB_8888
        val output = pool.get(desiredWidth, desiredHeight, config).also {
            it.setHasAlpha(true)
        }
        val scaleX = desiredWidth.toFloat() / bitmap.width
        val scaleY = desiredHeight.toFloat() / bitmap.height
        // The larger scale makes the image cover both dimensions. For example, 200x100 into
        // 100x100 gives scaleX 0.5, scaleY 1 and scale 1, so the image is drawn at 200x100 with
        // left = -50, and 50px are clipped on each side.
        val scale = maxOf(scaleX, scaleY)
        val width = scale * bitmap.width
        val height = scale * bitmap.height
        val left = (desiredWidth - width) / 2
        val top = computeOffset(desiredHeight.toFloat(), height)
        val targetRect = RectF(left, top, left + width, top + height)
        Canvas(output).drawBitmap(bitmap, null, targetRect, null)
        pool.put(bitmap)
        return output
    }

    private fun computeOffset(containerHeight: Float, imageHeight: Float): Float {
        return when (cropType) {
            CropType.TOP -> 0f
            // For example, a 100px container and a 160px image give a top of -30, which clips 30px
            // at the top and 30px at the bottom.
            CropType.CENTER -> (containerHeight - imageHeight) / 2
            CropType.BOTTOM -> containerHeight - imageHeight
        }
    }

    override fun key(): String {
        return CropTransformation::class.java.name + "-" + cropType
    }

    enum class CropType {
        TOP,
        CENTER,
        BOTTOM
    }


}
