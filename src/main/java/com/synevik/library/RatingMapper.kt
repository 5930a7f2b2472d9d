package com.synevik.library

/**
 * The server's answer to an article rating as the rating the session keeps for the article.
 */
internal class RatingMapper {
    fun map(data: RatingData) = ArticleRating(articleId = data.article, id = data.id, value = data.type)
}

/** A customer's rating of a knowledge-base article: the server's rating id and the value given. */
internal class ArticleRating(val articleId: Int, val id: Int, val value: Int)
