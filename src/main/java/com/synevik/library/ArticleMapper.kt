package com.synevik.library

internal class ArticleMapper() {
    /**
     * The category with its articles and sections, through the knowledge base's category mapper.
     */
    suspend fun buildArticle(entity: Category): HelpCollection = entity.toHelpCollection()
}
