package com.synevik.library

/**
 * A video link's preview: its page's title, picture, site and description. A link with no
 * preview gets [errorModel], titled "Not found", which the preview view shows as "404".
 */
class VideoPreviewModel(
    val url: String?,
    val title: String,
    val imageUrl: String,
    val siteName: String?,
    val description: String?,
) {
    companion object {
        const val NOT_FOUND = "Not found"

        fun errorModel(url: String?) = VideoPreviewModel(url, NOT_FOUND, "", null, null)
    }
}
