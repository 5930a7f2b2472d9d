/*
 * A Parcelable help collection that carries its articles and nested Collection2 sections.
 * @Parcelize generates the Parcel writing and reading for every constructor property, the private
 * ones included. Every parameter has a default, so an empty instance can be built.
 */
package com.synevik.library

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class HelpCollection(
    val id: Int = 0,
    val title: String = "",
    private val slug: String = "",
    private val timestamp: Long = 0,
    val description: String? = null,
    private val subtitle: String? = "",
    private val coverUrl: String? = "",
    private val iconUrl: String? = "",
    private val bannerUrl: String? = "",
    private val footer: String? = "",
    private val author: String? = "",
    val authorAvatar: String? = "",
    private val createdAt: String = "",
    val articles: List<Article> = emptyList(),
    val sections: List<Collection2> = emptyList()
) : Parcelable
