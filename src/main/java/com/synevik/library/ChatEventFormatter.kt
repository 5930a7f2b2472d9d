/*
 * Turns chat system events (a rating set, a rating requested, a chat status change) into styled
 * text, and builds the coloured prefix for draft previews. format reads the event type and source
 * details from a message, picks the actor name with resolveActor, and passes on to formatEvent.
 * formatEvent chooses a string resource by event type and wraps each inserted value in a medium
 * font through styled. A message with no type, or with a type not handled here, gives null.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan

import androidx.core.content.res.ResourcesCompat

internal object ChatEventFormatter {

    fun format(context: Context, message: ChatMessage, currentUserId: Int?, agent: AgentProfile?): CharSequence? {
        val type = message.type ?: return null
        val details = message.messageSource
        val authorId = details?.agentId
        val you = context.getString(R.string.hc_you)
        // Because the ids are compared as nullable values, a message with no source and a null
        // current user id also resolves to the localized "you" string.
        val userName = resolveActor(currentUserId, authorId, you, details?.agentName, agent?.getName())
        return formatEvent(context, type, userName, details?.rating, details?.status)
    }

    private fun formatEvent(context: Context, type: String, actor: String?, rating: Int?, status: Int?): CharSequence? {
        // The font may be null; styled then adds no typeface span and the text keeps its default
        // font.
        val openSansMedium = ResourcesCompat.getFont(context, R.font.open_sans_medium)

        return when (type) {
            "set_rating" -> {
                // Ratings 1, 2 and 3 map to the poor, average and great strings; any other value,
                // null included, gives the literal "Unknown", which is not localized.
                val rate = when (rating) {
                    1 -> context.getString(R.string.hc_tech_chat_rated_poor)
                    2 -> context.getString(R.string.hc_tech_chat_rated_average)
                    3 -> context.getString(R.string.hc_tech_chat_rated_great)
                    else -> "Unknown"
                }
                context.formatWithSpans(R.string.hc_tech_chat_rated, styled(rate, openSansMedium))
            }
            "request_rating" -> context.formatWithSpans(R.string.hc_tech_chat_rating_sent)
            "chat_status_changed" -> when {
                // With a known actor, statuses 1 to 4 use hc_tech_chat_marked_by with the status
                // label and the actor; any other status, null included, uses the closed-chat
                // string with only the actor. The !! cannot throw, because null is not in 1..4.
                actor != null -> {
                    when (status) {
                        in 1..4 -> context.formatWithSpans(R.string.hc_tech_chat_marked_by, styled(getChatStatus(context, status!!), openSansMedium), styled(actor, openSansMedium))
                        else -> context.formatWithSpans(R.string.hc_tech_someone_closed_chat, styled(actor, openSansMedium))
                    }
                }
                // Without an actor, only a non-null status gives text; a status outside the
                // array's range resolves to an empty label.
                status != null -> {
                    context.formatWithSpans(R.string.hc_tech_chat_marked_as, styled(getChatStatus(context, status), openSansMedium))
                }
                else -> null
            }
            else -> null
        }
    }

    /**
     * The author's own name takes precedence over the agent profile name. For example, current 7
     * and author 7 give "you"; author 3 with no name falls back to the agent name, which may be
     * null.
     */
    fun resolveActor(currentUserId: Int?, authorId: Int?, youNamePlaceholder: String, authorName: String?, agentName: String?): String? {
        return if (authorId == currentUserId) youNamePlaceholder else authorName ?: agentName
    }

    fun formatDraft(context: Context, text: String): CharSequence {
        val prefix = context.getString(R.string.hc_draft_message)
        val prefixStyled = SpannableString(prefix).apply {
            // INCLUSIVE_EXCLUSIVE means text inserted at the prefix start takes the colour and
            // text inserted at its end does not, so the appended draft text stays uncoloured.
            setSpan(ForegroundColorSpan(context.getColorCompat(R.color.hc_checkbox_color)), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return SpannableStringBuilder().append(prefixStyled).append(" ").append(text)
    }

    /**
     * Status is 1-based: status 1 reads index 0 of hc_chat_statuses. Out-of-range values,
     * including 0 or negatives, give "" instead of throwing.
     */
    private fun getChatStatus(context: Context, status: Int): String {
        val statuses = context.resources.getStringArray(R.array.hc_chat_statuses)
        return statuses.getOrNull(status - 1) ?: ""
    }

    fun styled(string: String, typeface: Typeface?): SpannableString {
        return SpannableString(string).apply {
            // EXCLUSIVE_INCLUSIVE lets text appended right after the span inherit the font.
            typeface?.let { setSpan(TypefaceSpan(it), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE) }
        }
    }
}
