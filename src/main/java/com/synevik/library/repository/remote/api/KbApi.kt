/*
 * Declares the knowledge base calls for config, categories, articles and previews, search, and
 * creating or updating an article rating.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.ArticlePreview
import com.synevik.library.NKbCategoriesResponse
import com.synevik.library.NKbSearchData
import com.synevik.library.NKbArticleResponse
import com.synevik.library.KbCategoryResponse
import com.synevik.library.KbRatingResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

internal interface KbApi {

    /**
     * Paths with a leading slash resolve against the host root and drop any path in the base URL,
     * while api/category and api/search resolve under that base path.
     */
    @GET("/api/knowledgebase")
    suspend fun getKnowledgeBaseConfigAsync(): Any

    @GET("api/category")
    suspend fun getKbCategoriesAsync(): NKbCategoriesResponse

    @GET("/api/category/{categoryId}")
    suspend fun getKbCategoryAsync(@Path("categoryId") categoryId: Int): KbCategoryResponse

    @GET("/api/article/{articleId}")
    suspend fun getKbArticleAsync(@Path("articleId") articleId: Int): NKbArticleResponse

    @GET("/api/article/{articleId}/link")
    suspend fun getKbArticlePreviewAsync(@Path("articleId") articleId: Int): ArticlePreview

    @POST("/api/rating")
    suspend fun rateKbArticleAsync(@Body body: Map<String, @JvmSuppressWildcards Any>): KbRatingResponse

    @PUT("/api/rating/{ratingId}")
    suspend fun updateRateKbArticleAsync(@Path("ratingId") ratingId: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): KbRatingResponse

    @GET("api/search")
    suspend fun searchKbArticlesAsync(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): NKbSearchData
}
