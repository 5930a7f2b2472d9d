/*
 * Renders an optional markdown source into styled text with Markwon, themed from a ColorScheme,
 * with Coil image loading and an inline parser that turns ":code:" tokens into emoji nodes. render
 * runs the parse, during which EmojiInlineParser creates EmojiImageNode instances and
 * EmojiNodeVisitor writes each one as unicode text or an image while tallying emojiCount. The
 * tally then decides isEmojiOnly, so that flag is only meaningful after render. The CharSequence
 * members read the last rendered text and act as empty until render succeeds.
 */
package com.synevik.library

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import coil.Coil
import com.synevik.library.utils.emojify.EmojiUtils
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.spans.CodeSpan
import io.noties.markwon.core.spans.HeadingSpan
import io.noties.markwon.image.AsyncDrawable
import io.noties.markwon.image.coil.CoilImagesPlugin
import io.noties.markwon.inlineparser.InlineProcessor
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin
import org.commonmark.node.CustomNode
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Image
import org.commonmark.node.Node
import java.util.regex.Pattern
import kotlin.LazyThreadSafetyMode.NONE

class EmojiSpannable(
    private val context: Context,
    private val theme: ColorScheme,
    private val source: String?,
) : CharSequence {
    private var text: CharSequence? = null
    /**
     * Built once at construction with the theme, Coil and emoji plugins; each render reuses it.
     */
    val markwon: Markwon = createMarkwon()
    private var emojiOnly = false
    private var emojiCount = 0
    val isEmojiOnly: Boolean get() = emojiOnly

    private fun createMarkwon(): Markwon = Markwon.builder(context)
        .usePlugin(ThemePlugin(context, theme))
        .usePlugin(CoilImagesPlugin.create(context, Coil.imageLoader(context)))
        .usePlugin(MarkwonInlineParserPlugin.create { builder ->
            builder.addInlineProcessor(EmojiInlineParser()).build()
        })
        .build()

    /**
     * emojiCount is +1 per emoji node with no siblings and -1 per emoji node with siblings, so
     * ":+1:" alone gives 1 (true), while two emojis in a sentence give -2 (false); with no emoji
     * nodes at all the raw source is checked instead.
     */
    private fun computeEmojiOnly(): Boolean = when {
        emojiCount == 0 -> EmojiUtils.isOnlyEmojis(source)
        emojiCount == 1 -> true
        else -> false
    }

    fun render(forTextView: Boolean = false): CharSequence? {
        source ?: return null
        // The count must be reset before parsing, because the visitor only adds to or subtracts
        // from it.
        emojiCount = 0
        text = markwon.toMarkdown(source)
        emojiOnly = computeEmojiOnly()
        return text?.let {
            // The TextView variant copies the result and strips size, heading, colour and code
            // spans, leaving other spans such as links and images in place.
            if (forTextView) {
                val sp = SpannableString.valueOf(it)
                sp.removeSpans(
                    RelativeSizeSpan::class.java,
                    HeadingSpan::class.java,
                    ForegroundColorSpan::class.java,
                    CodeSpan::class.java
                )
                sp
            } else {
                it
            }
        }
    }

    private fun Spannable.removeSpans(vararg spanClasses: Class<out Any>) {
        for (spanClass in spanClasses) {
            // Spans are collected over the whole text, so every span of that type is removed,
            // wherever it starts.
            val spans = getSpans(0, length, spanClass)
            for (span in spans) {
                removeSpan(span)
            }
        }
    }

    inner class ThemePlugin(private val context: Context, private val theme: ColorScheme) : AbstractMarkwonPlugin() {

        override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
        }

        override fun configureTheme(builder: MarkwonTheme.Builder) {
            builder.apply {
                // Headings get no extra break below them, and the block-quote stripe is 2 dp wide.
                headingBreakHeight(0)
                    .codeBackgroundColor(theme.secondaryColor)
                    .blockQuoteColor(theme.tertiaryColor)
                    .codeTextColor(theme.primaryColor)
                    .linkColor(theme.accentColor)
                    .blockQuoteWidth(context.dpToPxValue(2))
            }
        }

        override fun configureVisitor(builder: MarkwonVisitor.Builder) {
            // A hard line break forces a new line in the output rather than being left to the
            // default handling.
            builder.on(HardLineBreak::class.java) { v, _ ->
                v.forceNewLine()
            }
            builder.on(EmojiImageNode::class.java, EmojiNodeVisitor())
        }
    }

    inner class EmojiNodeVisitor : MarkwonVisitor.NodeVisitor<EmojiImageNode> {
        override fun visit(visitor: MarkwonVisitor, node: EmojiImageNode) {
            // Known emoji codes become their unicode text; a node carrying only an image URL is
            // handed back to the visitor as a standard Image so the image plugin draws it; a node
            // with neither appends nothing but still changes the count.
            val unicode = node.emoji?.unicode
            if (unicode != null) {
                visitor.builder().append(unicode)
            } else if (node.image != null) {
                visitor.visit(node.toImageNode())
            }

            // A lone emoji node counts towards an emoji-only message
            if (node.next == null && node.previous == null) {
                emojiCount++
            } else {
                emojiCount--
            }
        }

    }

    inner class EmojiImageNode : CustomNode {
        var emoji: com.synevik.library.utils.emojify.Emoji? = null
            private set
        var image: String? = null
            private set
        private var description: String? = null

        constructor()
        /**
         * The lookup may find nothing, leaving emoji null.
         */
        constructor(code: String) : this() {
            emoji = EmojiUtils.findByCode(code)
        }

        constructor(image: String, description: String) : this() {
            this.image = image
            this.description = description
        }

        /**
         * The description becomes the Image title.
         */
        fun toImageNode(): Image = Image(image, description)
    }

    inner class EmojiInlineParser : InlineProcessor() {
        /**
         * Matches a colon, one or more word characters, plus signs or hyphens, then a colon, as in
         * ":thumbs-up:" or ":+1:".
         */
        private val pattern: Pattern = Pattern.compile(":([\\w+-]+):")

        override fun specialCharacter(): Char = ':'

        override fun parse(): Node? {
            val start = index
            val match = match(pattern)
            val end = index
            if (match != null) {
                // The pattern search can match further along the text; if more characters were
                // consumed than matched (for "a: b :+1:" from the first colon, 8 > 4), the match
                // did not start here, so the parser skips just this colon and returns no node.
                if (end - start > match.length) {
                    index = start + 1
                    return null
                }
                val emojiCode = match.substring(1, match.length - 1)
                val emoji: Node = if (EmojiUtils.isEmojiCode(emojiCode)) {
                    EmojiImageNode(emojiCode)
                } else {
                    // Any well-formed code that is not a known emoji becomes an image node with a
                    // fixed URL and the description "logo".
                    EmojiImageNode("https://cdn.example/v2/assets/images/logo.svg", "logo")
                }
                return emoji
            }
            return null
        }
    }

    /**
     * The elvis only fires when nothing has been rendered yet; an out-of-range index on rendered
     * text fails inside get itself.
     */
    fun charAtOrThrow(index: Int): Char = text?.get(index) ?: throw IndexOutOfBoundsException()

    fun textLength() = text?.length ?: 0

    override val length: Int get() = textLength()

    override fun get(index: Int): Char = charAtOrThrow(index)

    /**
     * Returns a new SpannableString copy each call, or an empty one before render.
     */
    fun toSpanned(): Spanned = text?.let { SpannableString(it) } ?: SpannableString("")


    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence = text?.subSequence(startIndex, endIndex) ?: ""

    override fun toString(): String = toSpanned().toString()

    class ImageSizeResolver : io.noties.markwon.image.ImageSizeResolver() {
        val density: Float by lazy(NONE) { Resources.getSystem().displayMetrics.density }

        override fun resolveImageSize(drawable: AsyncDrawable): Rect {
            // Every image gets the same square size: at density 2.0, 22 × 2 gives 44 × 44 px.
            val side = (22F * density).toInt()
            return Rect(0, 0, side, side)
        }
    }
}
