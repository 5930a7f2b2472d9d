/*
 * Implemented by a type that supplies a Coil ImageLoader.
 */
package com.synevik.library

import coil.ImageLoader

interface ImageLoaderProvider {
    val imageLoader: ImageLoader
}
