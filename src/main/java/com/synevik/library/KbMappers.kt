package com.synevik.library

/**
 * Turn the knowledge base's server models into the screens' models: articles, categories with
 * their sections and articles, and search hits.
 */
internal class KbArticleMapper {
    fun convert(articles: List<KbArticle>): List<Article> = articles.map { it.toArticle() }
}

internal class KbCategoryMapper {
    suspend fun convert(categories: List<Category>): List<HelpCollection> = categories.map { it.toHelpCollection() }
}

/** A section found by the search is listed by its id. */
internal class KbSearchResultMapper {
    fun convert(sections: List<NKbSection>): List<Int> = sections.map { it.id }
}

internal class HelpCollectionListMapper {
    suspend fun map(categories: List<Category>): List<HelpCollection> = KbCategoryMapper().convert(categories)
}

internal class ArticleDetailsMapper {
    fun map(article: KbArticle): Article = article.toArticle()
}

internal fun KbArticle.toArticle() = Article(
    id = id,
    title = title,
    slug = slug,
    positionIndex = position.toInt(),
    viewsCount = viewers,
    preview = preview,
    sectionId = section ?: 0,
    content = content,
    createdAt = createdAt,
    description = description,
    previewKey = previewKey.orEmpty(),
    status = status,
    updatedAt = updatedAt,
    author = ratingsCount?.let { RatingsParcel(it) },
    authorId = author,
)

/** One server section as the screens' section; ItemListMapper maps a category's list of them. */
internal class ItemMapper {
    fun map(section: NKbSection) = with(section) {
        Collection2(
            id = id,
            title = title,
            slug = slug,
            order = position.toInt(),
            authors = authors,
            categoryId = category,
            categorySlug = categorySlug,
            updatedAt = updatedAt,
            owner = ratingsCount?.let { RatingsParcel(it) },
            createdAt = createdAt,
            articles = articles.map { it.toArticle() },
        )
    }
}

internal suspend fun Category.toHelpCollection() = HelpCollection(
    id = id,
    title = title,
    slug = slug,
    description = description,
    iconUrl = logo,
    createdAt = createdAt,
    articles = articles.map { it.toArticle() },
    sections = ItemListMapper().mapItems(sections),
)
