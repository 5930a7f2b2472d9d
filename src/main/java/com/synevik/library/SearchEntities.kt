/*
 * Gson model for search results with categories, sections and articles lists, each defaulting to
 * empty; toString prints it under the NKbSearchEntities label.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class SearchEntities(
   @SerializedName("categories")
   val categories: List<Category> = emptyList(),
   @SerializedName("sections")
   val sections: List<NKbSection> = emptyList(),
   @SerializedName("articles")
   val articles: List<KbArticle> = emptyList()
) {
   override fun toString() =
      "NKbSearchEntities(categories=$categories, sections=$sections, articles=$articles)"
}
