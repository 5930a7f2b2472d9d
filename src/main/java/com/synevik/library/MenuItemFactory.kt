package com.synevik.library

/**
 * The menus the screens open.
 */
internal object MenuItemFactory {

    /** A knowledge-base article's options: open, share or copy its link. */
    fun createItems(): List<MenuItem2> = listOf(
        MenuItem2.forAction(MenuItem2.MenuAction.OPEN_LINK),
        MenuItem2.forAction(MenuItem2.MenuAction.SHARE),
        MenuItem2.forAction(MenuItem2.MenuAction.COPY_LINK),
    )

    /** The attachment picker's choices: a file or a photo. */
    fun createAttachmentItems(): List<MenuItem2> = listOf(
        MenuItem2.forAction(MenuItem2.MenuAction.OPEN_FILE_PICKER),
        MenuItem2.forAction(MenuItem2.MenuAction.OPEN_IMAGE_PICKER),
    )

    /**
     * A message's menu when the caller names no items: copy for text, edit for the customer's own
     * text, and end chat when asked.
     */
    fun getDefaultItems(type: MenuType, includeDisconnect: Boolean, isAgent: Boolean): List<MenuItem2> = buildList {
        if (type == MenuType.TEXT_AGENT || type == MenuType.TEXT_CUSTOMER) {
            add(MenuItem2.forAction(MenuItem2.MenuAction.COPY))
        }
        if (type == MenuType.TEXT_CUSTOMER && !isAgent) {
            add(MenuItem2.forAction(MenuItem2.MenuAction.EDIT))
        }
        if (includeDisconnect) {
            add(MenuItem2.forAction(MenuItem2.MenuAction.END_CHAT))
        }
    }
}
