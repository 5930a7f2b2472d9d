package com.synevik.library

/**
 * What a message row asks of the conversation screen: taps on the message, its articles, links,
 * files and cards, and the agents it names. MessageAdapter passes every call on to the screen.
 */
internal interface MessageListener {

    fun onMessageClick(articleId: String?, model: ChatMessage)

    fun onArticleClick(article: ChatMessage.Article)

    fun loadArticle(articleId: Int, callback: (ChatMessage.Article) -> Unit)

    fun getAgentProfile(agentId: Int?): AgentProfile?

    fun getCurrentAgentProfile(): AgentProfile?

    fun getDefaultAgentProfile(): AgentProfile?

    fun onContentClick(url: String?, kind: ChatMessage.Label.Type?, labelId: Int?)

    fun onContentLongClick(url: String?, kind: ChatMessage.Label.Type?, labelId: Int?)

    fun onContentAction(url: String?, kind: ChatMessage.Label.Type?, labelId: Int?)

    fun onCardNumberClick(cardNumber: String)

    fun onRetryClick()

    fun isInteractionEnabled(): Boolean

    fun onAttachmentClick(author: String?, url: String?, attachment: FileAttachment?, message: ChatMessage)

    fun onFileClick(url: String?, attachment: FileAttachment?, fileName: String?)

    fun onContentDetailsClick(
        url: String?,
        title: String?,
        imageUrl: String?,
        siteName: String?,
        description: String?,
        kind: ChatMessage.Label.Type?,
        labelId: Int?
    )

    fun loadVideoPreview(url: String?, callback: (VideoPreviewModel) -> Unit)
}
