package com.synevik.library

/**
 * A row of a knowledge-base category: its title (type 0), a section header (1), an article (2) or
 * a section's "see all" footer (3). Articles past a section's first three are in-section rows,
 * kept under their section's id until the footer expands them.
 */
class ChatListItem(
    val type: Int,
    val title: String? = null,
    val description: String? = null,
    val spacerSection: Int = 0,
    val articleId: Int = 0,
    val showMoreSpacerSection: Int = 0,
    val articleFirst: Boolean = false,
    val articleLast: Boolean = false,
    val invisibleSeparator: Boolean = false,
    val restArticles: Int = 0,
) {
    val isInSection: Boolean
        get() = type == 2 && showMoreSpacerSection != 0

    /** The section id for headers, footers and in-section rows; the article id otherwise. */
    val id: Int
        get() = when {
            type == 1 -> spacerSection
            showMoreSpacerSection != 0 -> showMoreSpacerSection
            else -> articleId
        }

    val sectionId: Int
        get() = if (type == 1) spacerSection else showMoreSpacerSection

    val isRoundedTop: Boolean
        get() = articleFirst

    val isRoundedBottom: Boolean
        get() = articleLast

    /** The footer's count of articles the section hides. */
    val rowCount: Int
        get() = restArticles
}
