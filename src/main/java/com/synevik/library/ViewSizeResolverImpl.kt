/*
 * A Coil view size resolver that is compared by value: two instances are equal when they wrap the
 * same view and have the same padding flag.
 */
package com.synevik.library

import android.view.View
import coil.size.ViewSizeResolver

class ViewSizeResolverImpl<T : View>(
    override val view: T,
    override val subtractPadding: Boolean,
) : ViewSizeResolver<T> {

    override fun equals(other: Any?): Boolean {
        return this === other || other is ViewSizeResolverImpl<*> &&
            view == other.view &&
            subtractPadding == other.subtractPadding
    }

    override fun hashCode(): Int {
        var result = view.hashCode()
        // Combines the same two fields that equals compares, using the usual 31 multiplier.
        result = 31 * result + subtractPadding.hashCode()
        return result
    }

    override fun toString(): String {
        return "RealViewSizeResolver(view=$view, subtractPadding=$subtractPadding)"
    }
}
