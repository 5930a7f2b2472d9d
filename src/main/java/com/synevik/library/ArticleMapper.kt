package com.synevik.library

class ArticleMapper() {
    /**
     * Argument order must match the TJEntity constructor; only items and sections are converted,
     * other fields pass through as returned.
     */
    suspend fun buildArticle(entity: TJentity): TJEntity =
        TJEntity(
            entity.id(),
            entity.title(),
            entity.slug(),
            entity.timestamp(),
            entity.description(),
            entity.coverUrl(),
            entity.iconUrl(),
            entity.bannerUrl(),
            entity.footer(),
            entity.author(),
            entity.authorAvatar(),
            entity.createdAt(),
            entity.updatedAt(),
            JEncapsulationData().load(entity.items()),
            JEncapsulationSections().mapItems(entity.sections()),
        )
}
