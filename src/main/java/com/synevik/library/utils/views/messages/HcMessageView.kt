/*
 * A vertical LinearLayout chat bubble that turns a list of message blocks into one child view per
 * block, with a transparent divider between children and equal padding on all sides from a
 * dimension resource. setParts clears the bubble and sends each block, by its type, to an add
 * method that builds the child. Each child gets the bubble's current author flag, typeface, text
 * listener, colors and, once applyTheme has run, the theme controller. Text sizes and the font
 * come from XML attributes read at construction, and onMeasure caps the width at a fraction of
 * maxWidth or of the display width. Clicks in child views reach the host through a private
 * PartListener that forwards them to textListener, so setAuthor and applyTheme should run before
 * setParts for the parts to pick them up.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.annotation.RequiresApi
import androidx.core.content.res.ResourcesCompat
import com.synevik.library.ArticleView
import com.synevik.library.ChatMessage
import com.synevik.library.ColorScheme
import com.synevik.library.EmojiSpannable
import com.synevik.library.FileAttachment
import com.synevik.library.FileMessageView
import com.synevik.library.ImageAttachmentView
import com.synevik.library.ListPartView
import com.synevik.library.LocationPartView
import com.synevik.library.MessageBlock
import com.synevik.library.MessageCodeView
import com.synevik.library.MessageTextView
import com.synevik.library.R
import com.synevik.library.ThemeController
import com.synevik.library.VideoPreviewModel
import com.synevik.library.VideoPreviewView
import com.synevik.library.withAlpha
import com.synevik.library.dpToPxValue
import kotlin.math.roundToInt
import top.defaults.drawabletoolbox.DrawableBuilder

class HcMessageView : LinearLayout, ThemeController.ThemeAware {

    /**
     * Both constructors run the same setup. Kotlin runs the property initializers before this
     * body, so readAttributes runs after the zero defaults are set and its values are kept.
     */
    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // The divider is a transparent square of 12dp. SHOW_DIVIDER_MIDDLE puts the gap only
        // between children, never above the first or below the last.
        dividerDrawable = createDividerDrawable()
        showDividers = SHOW_DIVIDER_MIDDLE
        val paddingResId = R.dimen.hc_large_text_space
        setPadding(
            resources.getDimensionPixelSize(paddingResId),
            resources.getDimensionPixelSize(paddingResId),
            resources.getDimensionPixelSize(paddingResId),
            resources.getDimensionPixelSize(paddingResId)
        )

        readAttributes(context, attrs)
    }

    @RequiresApi(21)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        dividerDrawable = createDividerDrawable()
        showDividers = SHOW_DIVIDER_MIDDLE
        val paddingResId = R.dimen.hc_large_text_space
        setPadding(
            resources.getDimensionPixelSize(paddingResId),
            resources.getDimensionPixelSize(paddingResId),
            resources.getDimensionPixelSize(paddingResId),
            resources.getDimensionPixelSize(paddingResId)
        )

        readAttributes(context, attrs)
    }

    /**
     * These colors stay black until setTheme or applyTheme runs. Text parts copy them into a
     * ColorScheme when they are built, so later changes do not reach views that already exist.
     */
    @ColorInt
    var colorText: Int = Color.BLACK

    @ColorInt
    var linkColor: Int = Color.BLACK

    @ColorInt
    var codeColor: Int = Color.BLACK

    @ColorInt
    var codeBgColor: Int = Color.BLACK

    @ColorInt
    var quoteBlockColor: Int = Color.BLACK

    /**
     * This holds the result for the last text part added, not for the whole message.
     */
    private var isOnlyEmoji: Boolean = false
    private var textSize: Float = 0F
    private var emojiTextSize: Float = 0F
    private var defaultTextSize: Int = 0
    private var defaultEmojiTextSize: Int = 0
    private var typeface: Typeface? = null

    /**
     * A value of zero or less makes resolveMaxWidth use the display width instead. Setting it
     * triggers a new measure and redraw.
     */
    @Px
    var maxWidth: Int = 0
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    /**
     * This fraction is applied to the resolved width, so 2/3 of a 1080px display caps the bubble
     * at 720px.
     */
    var maxWidthPercent: Float = 2f / 3
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    private var author: Boolean = false

    private var themeController: ThemeController? = null

    private val parts: MutableList<MessageBlock> = mutableListOf()
    private val partListener: PartListener = createPartListener()
    var textListener: TextListener? = null

    /**
     * For example, maxWidth 0 on a 1080px-wide display gives round(1080 * 0.667) = 720, and
     * maxWidth 900 gives 600. The display width is read again on every call, so it follows
     * rotation.
     */
    private fun resolveMaxWidth(requestedWidth: Int): Int {
        val width = if (requestedWidth <= 0) {
            val size = Point()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getSize(size)
            size.x
        } else requestedWidth
        val widthFloat = width.toFloat()

        return (widthFloat * maxWidthPercent).roundToInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val unboundedRequestedWidth = resolveMaxWidth(maxWidth)
        // If the resolved cap is zero or less, for example when maxWidthPercent is 0, UNSPECIFIED
        // (whose value is 0) fails the check below, and the parent's spec passes through
        // unchanged.
        val maxRequestedWidth =
            if (unboundedRequestedWidth <= 0) MeasureSpec.UNSPECIFIED
            else unboundedRequestedWidth
        val currentParentWidth = MeasureSpec.getSize(widthMeasureSpec)
        // The spec is only ever narrowed. A parent spec of 1000px with a 720px cap becomes 720px
        // in the parent's own mode. A parent spec of 600px is left as it is.
        val childWidth =
            if (maxRequestedWidth > 0 && currentParentWidth > maxRequestedWidth) {
                val currentParentWidthMode = MeasureSpec.getMode(widthMeasureSpec)
                MeasureSpec.makeMeasureSpec(maxRequestedWidth, currentParentWidthMode)
            } else widthMeasureSpec
        super.onMeasure(childWidth, heightMeasureSpec)
    }

    /**
     * The blocks are copied into parts, and every child view is removed before the bubble is
     * rebuilt. A null or empty list leaves the bubble empty. Each add method reads the author
     * flag, typeface and themeController as they are at this moment.
     */
    fun setParts(parts: List<MessageBlock>?) {
        this.parts.clear()
        parts?.let(this.parts::addAll)
        removeAllViews()
        if (parts.isNullOrEmpty()) return

        for (part in parts) {
            when (part) {
                is MessageBlock.ArticleBlock -> addArticlePart(part)
                is MessageBlock.FileBlock -> addFilePart(part)
                is MessageBlock.LinkBlock -> addTitlePart(part)
                is MessageBlock.TextBlock -> addTextPart(part)
                is MessageBlock.ValueBlock -> addCodePart(part)
                is MessageBlock.LocationBlock -> addLocationPart(part)
                is MessageBlock.AttachmentBlock -> addEmbedPart(part)
                is MessageBlock.ListBlock -> addNestedParts(part)
            }
        }
    }

    /**
     * This appends a plain text view without clearing existing parts. It applies neither the
     * configured text size nor emoji detection.
     */
    fun setText(text: CharSequence) {
        val colorScheme: ColorScheme = ColorScheme.Builder()
            .setPrimaryColor(this.linkColor)
            .setSecondaryColor(this.codeColor)
            .setTertiaryColor(this.codeBgColor)
            .setAccentColor(this.quoteBlockColor)
            .setBorderColor(this.colorText)
            .setAlpha(2.5f)
            .build()
        val defaultTextView = MessageTextView(context, typeface, colorScheme, textListener)
        defaultTextView.textView.text = text
        addView(defaultTextView)
    }

    /**
     * This stores colors only. No child is updated, and gray0Color is not kept.
     */
    fun setTheme(theme: Theme) {
        colorText = theme.colorText
        linkColor = theme.linkColor
        codeColor = theme.codeColor
        codeBgColor = theme.codeBgColor
        quoteBlockColor = theme.quoteBlockColor
    }

    private fun createDividerDrawable() = DrawableBuilder()
        .size(context.dpToPxValue(12))
        .rectangle()
        .solidColor(Color.TRANSPARENT)
        .build()

    /**
     * The resource defaults are set first, so attributes missing from XML fall back to them. A
     * null attribute set keeps them. recycle runs in finally, so the TypedArray is released even
     * if reading throws.
     */
    private fun readAttributes(context: Context?, attributes: AttributeSet?) {
        context ?: return

        defaultTextSize = resources.getDimensionPixelSize(R.dimen.hc_messages_text_size)
        defaultEmojiTextSize = resources.getDimensionPixelSize(R.dimen.hc_emoji_text_size)
        textSize = defaultTextSize.toFloat()
        emojiTextSize = defaultEmojiTextSize.toFloat()

        attributes?.let {
            val styledAttributes = context.theme.obtainStyledAttributes(
                it,
                R.styleable.HCMessageView,
                0,
                0
            )
            try {
                readStyledAttributes(styledAttributes)
            } finally {
                styledAttributes.recycle()
            }
        }
    }

    private fun readStyledAttributes(styledAttributes: TypedArray) {
        textSize = styledAttributes.getDimensionPixelSize(
            R.styleable.HCMessageView_android_textSize,
            defaultTextSize
        ).toFloat()

        emojiTextSize = styledAttributes.getDimensionPixelSize(
            R.styleable.HCMessageView_hc_emojiTextSize,
            defaultEmojiTextSize
        ).toFloat()

        // 0 means no font attribute was given. In that case typeface stays as it was, null by
        // default, and children are built with a null typeface.
        val fontRes = styledAttributes.getResourceId(R.styleable.HCMessageView_android_fontFamily, 0)
        if (fontRes != 0) {
            typeface = ResourcesCompat.getFont(context, fontRes)
        }
    }

    /**
     * The nested list receives the raw maxWidth rather than the resolved width, so it can apply
     * its own percentage. The theme is applied before setParts, and only if applyTheme has already
     * been called on this bubble.
     */
    private fun addNestedParts(part: MessageBlock.ListBlock) {
        ListPartView(context).apply {
            this.setAuthor(this@HcMessageView.author)
            this.setTypeface(this@HcMessageView.typeface)
            this.textListener = this@HcMessageView.textListener
            this.maxWidthParent = this@HcMessageView.maxWidth
            this.maxWidthPercent = this@HcMessageView.maxWidthPercent

            this@HcMessageView.themeController?.let { applyTheme(it) }

            setAuthor(this@HcMessageView.author)
            setParts(part.items)

            this@HcMessageView.addView(this)
            onPartViewAdded(this)
        }
    }

    /**
     * The article view is built from the block's article id alone. Its clicks and index requests
     * come back through partListener.
     */
    private fun addArticlePart(part: MessageBlock.ArticleBlock) {
        ArticleView(context, partListener).apply {
            setAuthor(this@HcMessageView.author)
            setArticle(ChatMessage.Article(part.article.id))
            this@HcMessageView.themeController?.let { applyTheme(it) }
            this@HcMessageView.addView(this)
            onPartViewAdded(this)
        }
    }

    private fun addFilePart(part: MessageBlock.FileBlock) {
        FileMessageView(context, partListener).apply {
            setAuthor(this@HcMessageView.author)
            setFile(part.file)
            this@HcMessageView.themeController?.let { applyTheme(it) }
            this@HcMessageView.addView(this)
            onPartViewAdded(this)
        }
    }

    /**
     * The view is attached before its content is set. The color scheme is rebuilt from the current
     * color fields for each text part.
     */
    private fun addTextPart(part: MessageBlock.TextBlock) {
        val scheme = ColorScheme.Builder()
            .setPrimaryColor(linkColor)
            .setSecondaryColor(codeColor)
            .setTertiaryColor(codeBgColor)
            .setAccentColor(quoteBlockColor)
            .setBorderColor(colorText)
            .setAlpha(2.5f)
            .build()
        val textPart = MessageTextView(context, typeface, scheme, textListener)
        this@HcMessageView.addView(textPart)
        this@HcMessageView.onPartViewAdded(textPart)

        // The markdown is parsed with emoji handling, and the text view shows the result. The text
        // size is then picked in pixels: emojiTextSize if the text is emoji only, textSize
        // otherwise. render is called last, after the text and size are set.
        val emojiText = EmojiSpannable(context, scheme, part.value)
        emojiText.render()
        isOnlyEmoji = emojiText.isEmojiOnly
        emojiText.markwon.setParsedMarkdown(textPart.textView, emojiText.toSpanned())
        textPart.textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            if (isOnlyEmoji) emojiTextSize else textSize
        )
        textPart.render()
    }

    private fun addCodePart(part: MessageBlock.ValueBlock) {
        MessageCodeView(context, typeface, textListener).apply {
            setAuthor(this@HcMessageView.author)
            this@HcMessageView.themeController?.let { applyTheme(it) }
            setCode(part.value)
            this@HcMessageView.addView(this)
            onPartViewAdded(this)
        }
    }

    private fun addLocationPart(part: MessageBlock.LocationBlock) {
        LocationPartView(context).apply {
            setAuthor(this@HcMessageView.author)
            this@HcMessageView.themeController?.let { applyTheme(it) }
            location = part.location
            this@HcMessageView.addView(this)
            onPartViewAdded(this)
        }
    }

    /**
     * A link block is shown as a VideoPreviewView. It receives the url and the configured text
     * size in pixels.
     */
    private fun addTitlePart(part: MessageBlock.LinkBlock) {
        VideoPreviewView(
            context,
            part.url,
            textSize,
            typeface,
            textListener
        ).apply {
            this@HcMessageView.themeController?.let { applyTheme(it) }
            this@HcMessageView.addView(this)
            onPartViewAdded(this)
        }
    }

    /**
     * The block is skipped, and no view is added, only when both the caption and the attachment
     * are null.
     */
    private fun addEmbedPart(part: MessageBlock.AttachmentBlock) {
        val hasMinimumData = part.caption != null || part.attachment != null
        if (!hasMinimumData) return

        ImageAttachmentView(context, part.caption, part.attachment, textListener).apply {
            this@HcMessageView.themeController?.let { applyTheme(it) }
            this@HcMessageView.addView(this)
            onPartViewAdded(this)
        }
    }

    private fun onPartViewAdded(view: View) {

    }

    /**
     * This listener is created once at construction and shared by every article and file child.
     * Null articles and null file info are dropped before they reach textListener.
     */
    private fun createPartListener() = object : PartListener {
        override fun onArticleClicked(article: ChatMessage.Article?) {
            article ?: return
            textListener?.onPartClicked(article)
        }

        override fun onMessageMentionClicked(info: ChatMessage.FileInfo?) {
            info ?: return
            textListener?.onMentionClicked(info)
        }

        // The removed view is taken out of this bubble only. The parts list is left unchanged.
        override fun onPartViewRemoved(view: View) {
            removeView(view)
        }

        // The host is asked for the article at the given index. The callback then updates the same
        // ArticleView that made the request.
        override fun onPartViewChanged(index: Int, partView: ArticleView) {
            textListener?.onPartRequested(index) {
                partView.setArticle(it)
            }
        }

        // A finished upload can change the file part's size, so the bubble is measured again.
        override fun onFileReady(view: FileMessageView) {
            requestLayout()
        }
    }

    fun isOnlyEmoji(): Boolean = isOnlyEmoji

    fun getTypeface(): Typeface? = typeface

    fun setAuthor(isAuthor: Boolean) {
        author = isAuthor
    }

    fun setOnlyEmoji(isOnlyEmoji: Boolean) {
        this.isOnlyEmoji = isOnlyEmoji
    }

    fun setTypeface(typeface: Typeface?) {
        this.typeface = typeface
    }

    /**
     * The colors depend on the author flag at the time of the call. With text color T and accent
     * A, links and quote blocks use A, code uses T, and the code background is T at 10% alpha. The
     * controller is kept so that parts added later get the same theme.
     */
    override fun applyTheme(themeController: ThemeController) {
        val text = themeController.getMessageTextColor(author)
        val accent = themeController.getTintColor(author)
        setTheme(Theme(text, accent, text, text.withAlpha(0.1f), accent, text.withAlpha(0.5f)))
        this.themeController = themeController
    }

    interface PartListener {
        fun onPartViewRemoved(view: View)
        fun onArticleClicked(article: ChatMessage.Article?)
        fun onMessageMentionClicked(info: ChatMessage.FileInfo?)
        fun onPartViewChanged(index: Int, partView: ArticleView)
        fun onFileReady(view: FileMessageView)
    }

    interface TextListener {
        fun onMentionLookup(username: String?, callback: (VideoPreviewModel) -> Unit)
        fun onMentionClicked(info: ChatMessage.FileInfo)
        fun onCodeCopied(code: String)
        fun onEmailClicked(email: String)
        fun onPhoneClicked(phone: String)
        fun onLinkClicked(url: String)
        fun onPartClicked(part: ChatMessage.Article)
        fun onPartRequested(index: Int, callback: (ChatMessage.Article) -> Unit)
        fun onLinkOpened(url: String?, embed: FileAttachment?)
        fun onUserSelected(user: VideoPreviewModel?)
        fun onActionRequested()
    }

    companion object {
    }

    /**
     * The arguments are positional, and the order must match what applyTheme passes: text, link,
     * code, code background, quote, gray.
     */
    class Theme(
        @ColorInt val colorText: Int,
        @ColorInt val linkColor: Int,
        @ColorInt val codeColor: Int,
        @ColorInt val codeBgColor: Int,
        @ColorInt val quoteBlockColor: Int,
        @ColorInt gray0Color: Int
    )
}
