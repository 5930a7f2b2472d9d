/*
 * TypedArray helpers that return null when an attribute is unset.
 */
package com.synevik.library

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface

import androidx.annotation.ColorInt
import androidx.annotation.StyleableRes
import androidx.core.content.res.ResourcesCompat

/**
 * Int.MAX_VALUE is the sentinel, so that exact color also reads as null.
 */
@ColorInt
fun TypedArray.getColorOrNull(@StyleableRes index: Int): Int? = getColor(index, Int.MAX_VALUE)
        .takeIf { it != Int.MAX_VALUE }

/**
 * A resource id of 0 means no font was set.
 */
fun TypedArray.getTypeface(context: Context, @StyleableRes index: Int): Typeface?
        = getResourceId(index, 0).takeIf { it != 0 }?.let { ResourcesCompat.getFont(context, it) }
