package com.synevik.library

/**
 * A row of the knowledge-base home list: a category, an article or a search hit (a section id).
 */
sealed class KbListItem {
    class KbListItemCategory(val category: HelpCollection) : KbListItem()
    class KbListItemArticle(val article: Article) : KbListItem()
    class KbListItemSearchResult(val id: Int) : KbListItem()
}
