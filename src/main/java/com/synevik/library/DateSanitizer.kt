package com.synevik.library

/**
 * Date input: the field shows "MM / dd / yyyy"; the message carries the date as
 * "yyyy-MM-dd'T'hh:mm", the first form CustomerTextParser reads back. Text that is no such date
 * goes as typed, trimmed.
 */
internal class DateSanitizer : FileNameSanitizer {

    override fun sanitize(s: CharSequence?): String {
        val text = s?.toString()?.trim().orEmpty()
        val millis = DateTimeUtils.parseFirstMatch(text, "MM / dd / yyyy")
        return if (millis > 0) DateTimeUtils.formatDate(millis, "yyyy-MM-dd'T'hh:mm") else text
    }
}
