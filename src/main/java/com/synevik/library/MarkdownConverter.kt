/*
 * Turns content nodes into message blocks, picking a block kind from each node's type label. Block
 * nodes have their children rendered as Markdown fragments (formatted text with emphasis, code
 * spans, links), which are joined and parsed by a TextParser. The text formatter chosen in
 * formatText depends on the type in variableConfig.
 */
package com.synevik.library

internal class MarkdownConverter(
    private val role: String,
    private val textReplacementData: Map<String, String>,
    private val variableConfig: ChatMessage2.VariableConfig? = null
) {
    private fun formatText(string: String): String {
        // A BOOLEAN config uses OptionParser with the replacement map and DATE uses
        // CustomerTextParser; any other type, or a null config, falls back to TextParser.
        val formatter = when (variableConfig?.type) {
            ChatMessage2.VariableConfig.ValueType.BOOLEAN -> OptionParser(role, textReplacementData)
            ChatMessage2.VariableConfig.ValueType.DATE -> CustomerTextParser(role)
            else -> TextParser(role)
        }
        formatter.parse(string)
        return formatter.result()
    }

    private inline fun wrapCode(
        string: String?,
        inline: Boolean?
    ) = string?.run {
        // A null inline flag counts as false, so the code is fenced with triple backticks.
        if (inline ?: false) "`$this`"
        else "```$this```"
    }

    private inline fun linkText(
        string: String?,
        children: List<NContentItem>?
    ) = string?.let { defaultInput ->
        buildString {
            // Example: href "x" with a first child whose text is "Go" gives "[Go](x)". With no
            // children, the href is also the text, and a null href gives an empty string.
            append("[", (children?.firstOrNull()?.text ?: defaultInput), "](", defaultInput, ")")
        }
    } ?: ""

    private fun wrapEmphasis(string: String, emphasis: String?): String {
        if (emphasis.isNullOrBlank())
            return string
        val startIdx = string.indexOfFirst { !it.isWhitespace() }
        val endIdx = string.indexOfLast { !it.isWhitespace() }

        // Surrounding whitespace stays outside the emphasis markers
        val prefix = if (startIdx != -1) string.substring(0, startIdx) else ""
        // Example: "  hi " with emphasis "b" gives prefix "  ", postfix " " and the result "
        // **hi** ". An all-whitespace string leaves only the markers.
        val postfix = if (startIdx != -1) string.substring(endIdx + 1, string.length) else ""

        val content = string
            .trim()
            .let(::StringBuilder)
            .apply {
                // Letters apply in order, each wrapping the previous result, so "ib" turns "x"
                // into "***x***"; other letters are ignored.
                emphasis.forEach {
                    when (it) {
                        'i' -> {
                            insert(0, "*")
                            append("*")
                        }
                        'b' -> {
                            insert(0, "**")
                            append("**")
                        }
                        's' -> {
                            insert(0, "~~")
                            append("~~")
                        }
                    }
                }
            }

        return prefix + content + postfix
    }

    /**
     * Returns null when the node has no children. Otherwise the children's fragments are joined
     * with no separator and parsed as one string.
     */
    private fun convertBlock(y: NContentItem): List<MessageBlock>? =
        y.children?.map { ch ->
            when (BlockType.fromValue(ch.type)) {
                // Null text becomes an empty string, and the emphasis wraps the already formatted
                // output.
                BlockType.TEXT -> wrapEmphasis((formatText(ch.text ?: "")), ch.format)
                BlockType.CODE -> wrapCode(ch.code, ch.inline)
                BlockType.LINK -> linkText(ch.href, ch.children)
            }
        }
            ?.joinToString("")
            ?.run {
                TextParser(role).parse(this)
            }

    private fun convertNode(y: NContentItem): List<MessageBlock>? =
        when (BlockType2.fromLabel(y.type)) {
            BlockType2.NONE -> null
            // TEXT and CODE give an empty list when their field is null, while IMAGE,
            // KNOWLEDGE_BASE and BLOCKQUOTE give null; either way nothing is added.
            BlockType2.TEXT -> y.text?.let { listOf(MessageBlock.TextBlock(it)) } ?: listOf()
            BlockType2.BLOCK -> convertBlock(y)
            BlockType2.CODE -> y.code?.let { listOf(MessageBlock.ValueBlock(it)) } ?: listOf()
            BlockType2.IMAGE -> y.src?.let { listOf(MessageBlock.AttachmentBlock(it)) }
            BlockType2.KNOWLEDGE_BASE -> y.id?.let {
                listOf(MessageBlock.ArticleBlock(ChatMessage2.ArticleRef(it.toInt())))
            }
            // Children are converted recursively, with null results dropped, and all of their
            // blocks are wrapped in one ListBlock.
            BlockType2.BLOCKQUOTE -> y.children?.mapNotNull(::convertNode)?.flatten()
                ?.let { listOf(MessageBlock.ListBlock(it)) }
        }

    /**
     * Nodes that convert to null are skipped, and the remaining blocks are concatenated in input
     * order.
     */
    suspend fun convertNodes(
        nodes: List<NContentItem>
    ): List<MessageBlock> = nodes.mapNotNull(::convertNode).flatten()
}
