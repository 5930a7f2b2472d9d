/*
 * Binds one text message in a group chat list to an HcMessageView. bind runs the base binding,
 * then applies the theme and author and sets the typeface, width limits and message parts. It also
 * installs a long-click that copies the message's copyable text. A listener object built on each
 * bind carries every tap and lookup from the view to the shared MessageListener, passing the
 * message's label type and id where the listener takes them.
 */
package com.synevik.library

import android.view.View
import com.synevik.library.utils.views.messages.HcMessageView

internal class GroupChatTextViewHolder(
    view: View,
    themeController: ThemeController,
    isBlueMessages: Boolean,
    actionListener: MessageListener
) : MessageViewHolder(view, themeController, isBlueMessages, actionListener) {

    /**
     * requireViewById throws if the layout has no view with this id, so a wrong layout fails when
     * the holder is created.
     */
    private val messageView: HcMessageView = view.requireViewById<HcMessageView>(R.id.hc_text_group_chat_message)

    // Emoji-only messages are shown without a bubble background
    override fun backgroundFor(message: ChatMessage): Int =
        if (messageView.isOnlyEmoji()) 0 else super.backgroundFor(message)

    override fun bind(message: ChatMessage, isFromCache: Boolean, position: GroupPosition) {
        super.bind(message, isFromCache, position)
        bindTheme(themeController)
        // A fresh callback is built on each bind so its handlers capture the message being bound,
        // not one from an earlier recycle.
        messageView.textListener = createCallback(message)
        messageView.setTypeface(messageTypeface)
        // When no maximum width is set, 0 is passed on.
        messageView.maxWidth = maxMessageWidth ?: 0
        messageView.maxWidthPercent = 0.7f
        messageView.setParts(message.parts)

        bindMessageState(message)

        // Each bind replaces the long-click listener. It returns true so the long press counts as
        // handled even when copyableText is null and nothing is copied.
        itemView.setOnLongClickListener {
            (message.copyableText)?.let { content ->
                itemView.context.copyToClipboard(content)
            }
            return@setOnLongClickListener true
        }
    }

    /**
     * Nothing is cleared here, so the view's listeners stay until the next bind replaces them.
     */
    override fun unbind(message: ChatMessage?) { }

    override fun bindTheme(themeController: ThemeController) {
        // The author comes from the base holder and is set before the theme is applied.
        messageView.setAuthor(super.author)
        messageView.applyTheme(themeController)
    }

    private fun createCallback(message: ChatMessage): HcMessageView.TextListener {
        return object : HcMessageView.TextListener {

            override fun onActionRequested() {
                this@GroupChatTextViewHolder.requestAction()
            }

            override fun onUserSelected(user: VideoPreviewModel?) {
                // A null user is ignored, so no details click is sent.
                if (user == null) return
                listener.onContentDetailsClick(
                    user.url,
                    user.title,
                    user.imageUrl,
                    user.siteName,
                    user.description,
                    message.label?.labelType,
                    message.label?.id,
                )
            }

            override fun onLinkClicked(cardNumber: String) {
                listener.onCardNumberClick(cardNumber)
            }

            override fun onMentionLookup(email: String?, callback: (VideoPreviewModel) -> Unit) {
                // The preview reaches the view only when the listener calls back.
                listener.loadVideoPreview(email, callback)
            }

            override fun onMentionClicked(file: ChatMessage.FileInfo) {
                listener.onFileClick(file.url, null, file.name)
            }

            override fun onPartRequested(id: Int, callback: (ChatMessage.Article) -> Unit) {
                listener.loadArticle(id, callback)
            }

            override fun onPartClicked(article: ChatMessage.Article) {
                listener.onArticleClick(article)
            }

            override fun onEmailClicked(email: String) {
                listener.onContentClick(
                    email,
                    message.label?.labelType,
                    message.label?.id,
                )
            }

            /**
             * A phone tap goes to onContentLongClick with the message's label data.
             */
            override fun onPhoneClicked(phone: String) {
                listener.onContentLongClick(
                    phone,
                    message.label?.labelType,
                    message.label?.id,
                )
            }

            override fun onCodeCopied(link: String) {
                listener.onContentAction(
                    link,
                    message.label?.labelType,
                    message.label?.id,
                )
            }

            override fun onLinkOpened(link: String?, attachment: FileAttachment?) {
                // The id comes from currentMessage in the base holder. It is passed as a string,
                // or as null when there is no current message.
                listener.onAttachmentClick(currentMessage?.id?.toString(), link, attachment, message)
            }
        }
    }
}
