/*
 * Parcelable holder whose properties all have defaults, so it can be built empty; the Parcelize
 * plugin generates the parcel code.
 */
package com.synevik.library

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Not a data class, so equals and hashCode compare references, not field values.
 */
@Parcelize
class Collection2(
   var authorIds: Int = 0,
   var title: String = "",
   var slug: String = "",
   var timestamp: Long = 0,
   var order: Int = 0,
   var authors: List<Int> = emptyList(),
   var categoryId: Int = 0,
   var categorySlug: String = "",
   var position: Int = 0,
   var updatedAt: String = "",
   var owner: RatingsParcel? = null,
   var createdAt: String = "",
   val articles: List<Article> = emptyList(),
   var id: Int = 0
) : Parcelable
