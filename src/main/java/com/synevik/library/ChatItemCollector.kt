package com.synevik.library

internal class ChatItemCollector {
    /**
     * Items come in a fixed order: articles, then search results, then categories.
     */
    suspend fun collectItems(state: ChatState): List<ListItem> {
        val articles = KbArticleMapper().convert(state.response.data.articles)
        val searchResults = KbSearchResultMapper().convert(state.response.data.searchResults)
        val categories = KbCategoryMapper().convert(state.response.data.categories)

        return articles.map { ListItem.KbListItemArticle(it) } +
            searchResults.map { ListItem.KbListItemSearchResult(it) } +
            categories.map { ListItem.KbListItemCategory(it) }
    }
}
