/*
 * Flattens a HelpCollection into one list of ChatListItem rows, each tagged with an integer kind:
 * 0 for the title, 1 for a section header, 2 for an article and 3 for a show-more row.
 * buildChatItems is the only public method, and the private factories just fill ChatListItem
 * fields.
 */
package com.synevik.library

class ChatListBuilder {
    suspend fun buildChatItems(data: HelpCollection): MutableList<ChatListItem> {
        return mutableListOf(createTitleItem(data.title, data.description.orEmpty())).apply {
            data.sections.forEach {
                add(createSection(it.id, it.title, it.slug))
                // take(3) keeps the first three articles, not the last, or all of them when a
                // section has fewer.
                val lastThree = it.articles.take(3)
                // Articles past the third: 5 articles leave 2 here, while 3 or fewer leave an
                // empty list.
                val rest = if (it.articles.size - 3 > 0) it.articles.subList(3, it.articles.size) else emptyList()
                // An article is flagged last only when it ends its section and no articles follow
                // it.
                lastThree.forEachIndexed { i, article ->
                    add(createArticle(
                            article.title, article.description, article.id,
                            lastItem = i == lastThree.lastIndex && rest.isEmpty()
                    ))
                }
                // The hidden articles carry the section id, which ties them to that section's
                // show-more row.
                rest.forEach { article ->
                    add(createArticle(article.title, article.description, article.id, showMoreSpacerSection = it.id, invisibleSeparator = true))
                }
                if (it.articles.size > 3) {
                    // restCount equals rest.size, so a section with 5 articles reports 2.
                    add(createShowMore(showMoreSpacerSection = it.id, restCount = it.articles.size - 3))
                }
            }
            // Articles outside any section come after all sections, and a lone article is both
            // first and last.
            data.articles.forEachIndexed { i, article ->
                add(createArticle(article.title, article.description, article.id,
                        firstItem = i == 0, lastItem = i == data.articles.lastIndex))
            }
        }
    }

    private fun createTitleItem(title: String, description: String) = ChatListItem(
            0,
            title,
            description
    )

    private fun createSection(id: Int, title: String, slug: String) = ChatListItem(
            1,
            title,
            slug,
            spacerSection = id
    )

    private fun createArticle(
            title: String,
            description: String,
            id: Int,
            firstItem: Boolean = false,
            lastItem: Boolean = false,
            showMoreSpacerSection: Int = 0,
            invisibleSeparator: Boolean = false) = ChatListItem(
            2,
            title,
            description,
            articleId = id,
            showMoreSpacerSection = showMoreSpacerSection,
            articleFirst = firstItem,
            articleLast = lastItem,
            invisibleSeparator = invisibleSeparator
    )

    private fun createShowMore(showMoreSpacerSection: Int, restCount: Int) = ChatListItem(
            3,
            showMoreSpacerSection = showMoreSpacerSection,
            restArticles = restCount
    )

    companion object
}
