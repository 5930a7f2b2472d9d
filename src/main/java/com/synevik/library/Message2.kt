/*
 * Models one chat message: the @SerializedName fields give its JSON shape, and the @Expose-marked
 * fields hold local state such as server id, read flag and position. Instances come either from
 * the public constructor or from MessageBuilder. MessageBuilder's build hands itself to the
 * private constructor, which copies every builder field and derives markdown, email and HTML text,
 * subject and sentAt from it. UploadedFileBuilder and GraphQlRequestBuilder produce the nested
 * file and reply-query parts that MessageBuilder then accepts.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.UUID

class Message2(
    text: String? = null,
    markdownText: String? = null,
    emailText: String? = null,
    htmlText: String? = null,
    subject: String? = null,
    type: String = "",
    sender: String = "agent",
    sentAt: String = "",
    file: UploadedFile? = null,
    department: Department? = null,
    attachments: ArticleLink? = null,
    query: GraphQlRequest? = null
) {
    @Expose(serialize = false, deserialize = false)
    var serverId: Int? = null
        private set

    /**
     * -1 means no id, and only the builder replaces it, and only with a non-negative value.
     */
    @Expose(serialize = false, deserialize = false)
    var messageId: Int = -1
        private set

    @Expose(serialize = false, deserialize = false)
    var timestamp: Long = 0
        private set

    @Expose(serialize = false, deserialize = false)
    var index: Int = -1
        private set

    @Expose(serialize = false, deserialize = false)
    var parentId: Int? = null
        private set

    @Expose(serialize = false, deserialize = false)
    var isRead: Boolean = false
        private set

    @SerializedName("subject")
    var subject: String? = subject
        private set

    @Expose(serialize = false, deserialize = false)
    var isPrivate: Boolean = false

    @Expose(serialize = false, deserialize = false)
    var isAttached: Boolean = false

    @Expose(serialize = false, deserialize = false)
    var departmentId: Int? = null

    @Expose(serialize = false, deserialize = false)
    var senderId: Int? = null

    @Expose(serialize = false, deserialize = false)
    var videoThumbnailId: String? = null

    @Expose(serialize = false, deserialize = false)
    var agentId: Int? = null

    @SerializedName("type")
    var type: String = type
        private set

    @SerializedName("from")
    var sender: String = sender
        private set

    @SerializedName("time")
    var sentAt: String = sentAt
        private set

    @SerializedName("attachments")
    var attachments: ArticleLink? = attachments
        private set

    @SerializedName("file")
    var file: UploadedFile? = file

    @SerializedName("query")
    var query: GraphQlRequest? = query
        private set

    @SerializedName("text")
    var text: String? = text

    @SerializedName("markdownText")
    var markdownText: String? = markdownText
        private set

    @SerializedName("emailText")
    var emailText: String? = emailText
        private set

    @SerializedName("htmlText")
    var htmlText: String? = htmlText
        private set

    @SerializedName("department")
    var department: Department? = department
        private set

    /**
     * Each new instance, including each MessageBuilder.build result, gets a fresh random UUID sent
     * as "cid"; it is a public var, so callers can overwrite it.
     */
    @SerializedName("cid")
    var uuid = UUID.randomUUID().toString()

    /**
     * The builder text fills both text and markdownText, and emailText and htmlText are filled
     * only for email messages; the remaining builder state is copied in the body.
     */
    private constructor(builder: MessageBuilder, id: Int?) : this(
        text = builder.text,
        markdownText = builder.text,
        emailText = if (builder.email != null) builder.text else null,
        htmlText = if (builder.email != null) builder.text else null
    ) {
        this.serverId = id
        this.messageId = builder.messageId
        this.timestamp = builder.timestamp
        this.index = builder.index
        this.parentId = builder.parentId
        this.isRead = builder.isRead
        // The builder's email string becomes the subject, so non-email messages get a null
        // subject.
        this.subject = builder.email
        this.isPrivate = builder.isPrivate
        this.isAttached = builder.isAttached
        this.type = builder.type
        this.sender = builder.sender
        // timestamp is 0 when never set or set to null, and that 0 is what gets formatted here.
        this.sentAt = DateTimeUtils.formatUnixTimestamp(builder.timestamp)
        this.attachments = builder.attachments
        this.file = builder.file
        this.query = builder.query
        this.department = builder.department
    }

    /**
     * Depends only on type, so a privateMessage or non-null attachments call after email in the
     * builder makes this false.
     */
    val isEmail: Boolean
        get() = type == "email"

    /**
     * Null maps to -1, so null and negative ids give false while 0 gives true.
     */
    fun hasServerId() = (serverId ?: -1) >= 0

    class UploadedFile(
        @SerializedName("cdn_name")
        val cdnName: String? = null,

        @SerializedName("extension")
        val extension: String? = null,

        @SerializedName("original_filename")
        val originalFilename: String? = null,

        @SerializedName("size")
        val size: Long? = null,

        @SerializedName("resource_type")
        val resourceType: String? = null
    ) {
        var attachment: FileAttachment? = null
            private set

        private constructor(builder: UploadedFileBuilder) : this(
            builder.cdnName,
            builder.extension,
            builder.originalFilename,
            builder.size,
            builder.resourceType
        ) {
            this.attachment = builder.attachment
        }

        companion object

        class UploadedFileBuilder {
            var cdnName: String? = null
                private set
            var extension: String? = null
                private set
            var originalFilename: String? = null
                private set
            var size: Long? = null
                private set
            var resourceType: String? = null
                private set
            var attachment: FileAttachment? = null
                private set

            fun cdnName(cdnName: String?): UploadedFileBuilder {
                this.cdnName = cdnName
                return this
            }

            fun size(size: Long?): UploadedFileBuilder {
                this.size = size
                return this
            }

            fun extension(extension: String?): UploadedFileBuilder {
                this.extension = extension
                return this
            }

            fun originalFilename(originalFilename: String?): UploadedFileBuilder {
                this.originalFilename = originalFilename
                return this
            }

            fun resourceType(resourceType: String?): UploadedFileBuilder {
                this.resourceType = resourceType
                return this
            }

            fun attachment(attachment: FileAttachment?): UploadedFileBuilder {
                this.attachment = attachment
                return this
            }

            /**
             * Returns null only when all five metadata fields are null; attachment is not checked,
             * so a builder with only an attachment still yields null.
             */
            fun build(): UploadedFile? {
                return if (cdnName == null && extension == null && originalFilename == null
                    && size == null && resourceType == null
                ) {
                    null
                } else {
                    UploadedFile(this)
                }
            }
        }
    }

    /**
     * Both fields are private, so their values are reachable only through serialization.
     */
    class Department(
        @SerializedName("id") private val id: Int,
        @SerializedName("type") private val type: String
    )

    /**
     * The private constructor leaves GraphQlRequestBuilder as the way to create instances.
     */
    class GraphQlRequest private constructor(
        @SerializedName("query")
        var query: String? = null,
        @SerializedName("variables")
        var variables: Variables? = null
    ) {
        companion object

        data class Variables(
            @SerializedName("reply") var reply: Reply? = null
        ) {
            data class Reply(
                @SerializedName("option") var option: String? = null,
                @SerializedName("value") var value: String? = null,
                @SerializedName("replyId") var replyId: String? = null,
                @SerializedName("workflowId") var workflowId: String? = null,
                @SerializedName("state") var state: String? = null
            )
        }

        /**
         * One request, Variables and Reply are created with the builder, and every setter mutates
         * them in place.
         */
        class GraphQlRequestBuilder {
            private val request = GraphQlRequest()
            private val variables = Variables()
            private val reply = Variables.Reply()

            fun query(query: String?) = apply { request.query = query }

            fun option(option: String?) = apply { reply.option = option }

            fun value(value: String?) = apply { reply.value = value }

            fun replyId(replyId: String?) = apply { reply.replyId = replyId }

            fun workflowId(workflowId: String?) = apply { reply.workflowId = workflowId }

            fun state(state: String?) = apply { reply.state = state }

            /**
             * Returns the same request instance on every call, so setters used after build also
             * change requests already built; variables and reply are attached even when every
             * reply field is null.
             */
            fun build() = request.apply {
                this.variables = this@GraphQlRequestBuilder.variables
                this.variables?.reply = reply
            }
        }
    }

    /**
     * Defaults are type "message", sender "agent", and index and messageId of -1.
     */
    class MessageBuilder {
        private var serverId: Int? = null
        var text: String? = null
            private set
        var email: String? = null
            private set
        var sender = "agent"
            private set
        var file: UploadedFile? = null
            private set
        var index = -1
            private set
        var messageId = -1
            private set
        var isPrivate = false
            private set
        var isAttached = false
            private set
        var isRead = false
            private set
        var attachments: ArticleLink? = null
            private set
        var type: String = "message"
            private set
        var parentId: Int? = null
            private set
        var query: GraphQlRequest? = null
            private set
        var timestamp: Long = 0
            private set
        var department: Department? = null
            private set

        fun serverId(id: Int?) = apply { serverId = id }

        /**
         * A null id leaves any department set earlier untouched; otherwise isOnline picks "online"
         * or "offline".
         */
        fun department(id: Int?, isOnline: Boolean) = apply {
            if (id != null) {
                department = Department(id, if (isOnline) "online" else "offline")
            }
        }

        fun text(text: String?) = apply { this.text = text }

        fun read(isRead: Boolean) = apply { this.isRead = isRead }

        /**
         * A null sender falls back to "agent" instead of clearing the field.
         */
        fun sender(sender: String?) = apply { this.sender = sender ?: "agent" }

        /**
         * type is decided by whichever of attachments, email or privateMessage runs last:
         * email("x") followed by privateMessage(false) ends as "message".
         */
        fun attachments(attachments: ArticleLink?) = apply {
            this.attachments = attachments
            if (attachments != null) {
                type = "message"
            }
        }

        fun email(email: String?) = apply {
            this.email = email
            if (email != null) {
                type = "email"
            }
        }

        /**
         * A null or negative id keeps messageId at -1 and marks the message private; isPrivate is
         * never reset to false by the builder.
         */
        fun messageId(messageId: Int?) = apply {
            if (messageId != null && messageId >= 0) {
                this.messageId = messageId
            } else {
                isPrivate = true
            }
        }

        /**
         * Null becomes 0, which the private constructor then formats into sentAt.
         */
        fun timestamp(timestamp: Long?) = apply { this.timestamp = timestamp ?: 0 }

        fun index(index: Int) = apply { this.index = index }

        fun parentId(parentId: Int?) = apply { this.parentId = parentId }

        fun file(file: UploadedFile?) = apply { this.file = file }

        /**
         * false resets type to "message", overriding an earlier email call.
         */
        fun privateMessage(isPrivate: Boolean) = apply {
            this.type = if (isPrivate) "private" else "message"
        }

        /**
         * isAttached becomes true on the first non-null query and is never cleared by a later
         * null.
         */
        fun query(query: GraphQlRequest?) = apply {
            this.query = query
            if (query != null) {
                isAttached = true
            }
        }

        /**
         * serverId is passed as a separate argument because the builder keeps it private.
         */
        fun build() = Message2(this, serverId).also { it.text = it.text }
    }

    /**
     * The empty companion lets extension functions be declared on Message2.Companion.
     */
    companion object
}
