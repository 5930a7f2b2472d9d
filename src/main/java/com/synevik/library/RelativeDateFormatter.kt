package com.synevik.library

import android.content.Context
import java.util.Date

/**
 * Formats a date relative to now: the time of day for today, the date otherwise.
 */
class RelativeDateFormatter {

    fun getFormatter(context: Context?): Formatter = Formatter(context)

    class Formatter(private val context: Context?) {

        fun format(date: Date): String {
            val millis = date.time
            if (DateTimeUtils.isToday(millis)) return DateTimeUtils.formatTime(millis)
            val format = context?.let { android.text.format.DateFormat.getDateFormat(it) }
                ?: return DateTimeUtils.formatDate(millis)
            return format.format(date)
        }
    }
}
