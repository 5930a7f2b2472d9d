/*
 * Runs the articles, sections and categories of a search state through three mappers and joins the
 * results into one KbListItem list: articles first, then sections as search results, then
 * categories.
 */
package com.synevik.library

internal class ChatItemCollector {
    suspend fun collectItems(state: NKbSearchData): List<KbListItem> {
        val articles = KbArticleMapper().convert(state.entities.articles)
        val searchResults = KbSearchResultMapper().convert(state.entities.sections)
        val categories = KbCategoryMapper().convert(state.entities.categories)

        return articles.map { KbListItem.KbListItemArticle(it) } +
            searchResults.map { KbListItem.KbListItemSearchResult(it) } +
            categories.map { KbListItem.KbListItemCategory(it) }
    }
}
