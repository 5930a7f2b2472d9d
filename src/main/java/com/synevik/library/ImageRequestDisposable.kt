/*
 * Disposable for an image request; it counts as disposed once the view's request manager value
 * differs from requestId, and dispose then does nothing.
 */
package com.synevik.library

import coil.util.requestManager
import java.util.UUID

class ImageRequestDisposable(
    private val requestId: UUID,
    private val target: ViewTarget<*>,
) : Disposable {

    val isDisposed: Boolean
        get() = target.view.requestManager.b() != requestId

    override fun dispose() {
        if (isDisposed) return
        target.view.requestManager.a()
    }
}
