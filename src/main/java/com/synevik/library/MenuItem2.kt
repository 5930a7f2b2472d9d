/*
 * Describes one menu entry by its action, optional icon and title resources, optional text, an id
 * and an extras bundle. The companion builds entries in two ways. create fills in a
 * caller-supplied id, icon, text and title but leaves the action at COPY. forAction picks a preset
 * icon and title for a MenuAction and then stamps that action on the result. Preset entries keep
 * the default id of -1, null text and an empty bundle.
 */
package com.synevik.library

import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf

class MenuItem2 {

    /**
     * This is the default for every new item, so one built by create reports COPY unless the
     * caller sets the action afterwards.
     */
    var action: MenuAction = MenuAction.COPY

    @DrawableRes
    var iconRes: Int? = null

    @StringRes
    var titleRes: Int? = null
    var text: String? = null
    var id: Int = -1
    /**
     * Each instance gets its own empty Bundle, so extras put on one item do not show up on
     * another.
     */
    var extras: Bundle = bundleOf()

    companion object MenuItemFactory {
        fun create(
            id: Int,
            @DrawableRes iconRes: Int? = null,
            text: String? = null,
            @StringRes titleRes: Int? = null
        ): MenuItem2 {
            return MenuItem2().apply {
                this.iconRes = iconRes
                this.titleRes = titleRes
                this.text = text
                this.id = id
            }
        }

        // The when covers every MenuAction with no else branch, so adding a constant fails to
        // compile until it gets a branch. apply sets the action afterwards, which is why the
        // private create methods only set icon and title.
        fun forAction(action: MenuAction): MenuItem2 = when (action) {
            MenuAction.COPY -> createCopyItem()
            MenuAction.EDIT -> createEditItem()
            MenuAction.COPY_LINK -> createCopyLinkItem()
            MenuAction.OPEN_LINK -> createOpenLinkItem()
            MenuAction.OPEN_PREVIEW_IMAGE -> createPreviewImageItem()
            MenuAction.OPEN_FILE_PICKER -> createAttachFileItem()
            MenuAction.OPEN_IMAGE_PICKER -> createImagePickerItem()
            MenuAction.DOWNLOAD_FILE -> createDownloadItem()
            MenuAction.SHARE -> createShareItem()
            MenuAction.DEBUG -> createDebugItem()
            MenuAction.END_CHAT -> createEndChatItem()
        }.apply { this.action = action }

        private fun createEndChatItem() = MenuItem2().apply {
            iconRes = R.drawable.ic_hc_close_chat
            titleRes = R.string.hc_menu_end_chat
        }

        private fun createDownloadItem() = MenuItem2().apply {
            iconRes = R.drawable.ic_hc_file_download
            titleRes = R.string.hc_download
        }

        private fun createCopyItem() = MenuItem2().apply {
            iconRes = R.drawable.hc_ic_content_copy
            titleRes = R.string.hc_menu_copy
        }

        private fun createEditItem() = MenuItem2().apply {
            iconRes = R.drawable.hc_ic_edit
            titleRes = R.string.hc_menu_edit
        }

        private fun createCopyLinkItem() = MenuItem2().apply {
            iconRes = R.drawable.ic_hc_link
            titleRes = R.string.hc_menu_copy_link
        }

        private fun createShareItem() = MenuItem2().apply {
            iconRes = R.drawable.ic_hc_share
            titleRes = R.string.hc_share
        }

        private fun createDebugItem() = MenuItem2().apply {
            iconRes = R.drawable.ic_hc_bug_report
            titleRes = R.string.hc_debug
        }

        private fun createOpenLinkItem() = MenuItem2().apply {
            iconRes = R.drawable.hc_ic_open_in_browser
            titleRes = R.string.hc_menu_open
        }

        private fun createAttachFileItem() = MenuItem2().apply {
            iconRes = R.drawable.ic_hc_attach_file
            titleRes = R.string.hc_menu_item_file
        }

        private fun createImagePickerItem() = MenuItem2().apply {
            iconRes = R.drawable.ic_hc_image
            titleRes = R.string.hc_menu_item_photo
        }

        private fun createPreviewImageItem() = MenuItem2().apply {
            iconRes = R.drawable.hc_ic_view_image
            titleRes = R.string.hc_menu_view_image
        }

    }

    /**
     * forAction handles each constant exactly once, but the order declared here does not match the
     * order of its branches.
     */
    enum class MenuAction {
        COPY,
        EDIT,
        COPY_LINK,
        OPEN_LINK,
        OPEN_PREVIEW_IMAGE,
        OPEN_FILE_PICKER,
        OPEN_IMAGE_PICKER,
        DOWNLOAD_FILE,
        SHARE,
        END_CHAT,
        DEBUG
    }
}
