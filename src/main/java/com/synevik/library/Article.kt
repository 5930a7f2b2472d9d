package com.synevik.library

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** @suppress */
@Parcelize
class Article internal constructor(
    var id: Int = 0,
    var title: String = "",
    var slug: String = "",
    var timestamp: Long = 0,
    var positionIndex: Int = 0,
    var viewsCount: Int = 0,
    var votesCount: Int = 0,
    var preview: String = "",
    var sectionId: Int = 0,
    var content: String = "",
    var createdAt: String = "",
    var description: String = "",
    var seoTitle: String? = null,
    var seoDescription: String? = null,
    var seoKeywords: String? = null,
    var imageUrl: String? = null,
    var imageAlt: String? = null,
    var videoUrl: String? = null,
    var previewKey: String = "",
    var published: Boolean = false,
    var status: String = "",
    var updatedAt: String = "",
    var author: RatingsParcel? = null,
    var authorId: Int = 0,
    var rating: Int? = null
) : Parcelable
