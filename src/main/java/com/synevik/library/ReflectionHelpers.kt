/*
 * Extension helpers that reach non-public RecyclerView members through reflection. The two
 * RecycledViewPool helpers call hidden methods and swallow any failure. setViewType writes the
 * ViewHolder's private view-type field and lets reflection exceptions propagate.
 */
@file:JvmName("ReflectionHelpers")

package com.synevik.library

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.ExperimentalCoroutinesApi

fun RecyclerView.RecycledViewPool.invokeHiddenAttach() {
    // Any lookup or invoke failure is ignored, so the call does nothing when attach is not found.
    try {
        val method = RecyclerView.RecycledViewPool::class.java.getDeclaredMethod("attach")
        method.isAccessible = true
        method.invoke(this)
    } catch (e: Exception) {
    }
}

@ExperimentalCoroutinesApi
fun RecyclerView.RecycledViewPool.invokeFactorInCreateTime(
    view: Int,
    deadlineNs: Long
) {
    try {
        // The arguments are boxed into an Object array, and invoke unboxes them to match the int
        // and long parameters.
        val params = arrayOf<Any>(view, deadlineNs)
        // Parameter types are the primitive int and long that the target method declares
        val ptypes = arrayOf<Class<*>>(Int::class.java, Long::class.java)
        val method =
            RecyclerView.RecycledViewPool::class.java.getDeclaredMethod("factorInCreateTime", *ptypes)
        method.isAccessible = true
        method.invoke(this, *params)
    } catch (e: Exception) {
    }
}

/**
 * Reads the public itemViewType, the counterpart of setViewType.
 */
fun RecyclerView.ViewHolder.getViewType(): Int {
    return itemViewType
}

fun RecyclerView.ViewHolder.setViewType(viewType: Int) {
    // Unlike the pool helpers, this throws, for example NoSuchFieldException, when the field is
    // absent.
    val field = RecyclerView.ViewHolder::class.java.getDeclaredField("mItemViewType")
    field.isAccessible = true
    field.set(this, viewType)
}
