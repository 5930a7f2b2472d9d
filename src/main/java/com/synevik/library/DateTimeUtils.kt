/*
 * Formats and parses dates as epoch milliseconds using Commons Lang FastDateFormat and Android
 * DateUtils. A null millis is formatted as the epoch. A null or failed parse returns 0, which
 * parseFirstMatch reads as a miss. The shared use24HourClock flag picks the pattern that
 * formatTime uses.
 */
package com.synevik.library

import android.content.Context
import android.text.format.DateUtils
import java.text.DateFormat
import java.text.ParseException
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.apache.commons.lang3.time.FastDateFormat

object DateTimeUtils {

    private const val PATTERN_TIME_24H = "HH:mm"
    private const val PATTERN_TIME_12H = "h:mm a"

    var use24HourClock = false

    /**
     * Computed on every read, so changing use24HourClock affects all later formatTime calls.
     */
    val timePattern get() = if (use24HourClock) PATTERN_TIME_24H else PATTERN_TIME_12H

    fun currentMillis() = System.currentTimeMillis()

    fun formatTime(millis: Long?) = formatDate(millis, timePattern)

    // Writes the millis as seconds with a fractional part, e.g. "1600000000.123"
    fun formatUnixTimestamp(millis: Long): String {
        // The first group is greedy, so the last three digits become the fraction: for example,
        // 1234 gives "1.234". With fewer than three digits there is no match, and the ISO-style
        // fallback is used.
        val result = "(\\d{0,10})(\\d{3})".toRegex().find(millis.toString())
            ?: return formatDate(millis, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "en")
        return result.groups[1]?.value?.let { timestamp ->
            result.groups[2]?.value?.let { milliseconds ->
                "$timestamp.$milliseconds"
            }
        } ?: formatDate(millis, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "en")
    }

    fun parseMillis(string: String?, pattern: String = "yyyy-MM-dd", localeCode: String = "en") =
        string?.let {
            try {
                // Parses in the default time zone. A result of 0 cannot be told apart from a
                // failed or null parse.
                FastDateFormat.getInstance(pattern, TimeZone.getDefault(), Locale(localeCode))
                    .parse(string)?.getTime() ?: 0L
            } catch (e: ParseException) {
                0L
            }
        } ?: 0L

    fun isToday(millis: Long) = DateUtils.isToday(millis)

    fun isYesterday(millis: Long?) = millis != null && run {
        val formatter = FastDateFormat.getInstance("yyyyMMdd", Locale.ENGLISH)
        // Compares calendar days in the default time zone against the moment exactly 24 hours
        // before now.
        formatter.format(millis) == formatter.format(currentMillis() - DateUtils.DAY_IN_MILLIS)
    }

    fun isSameDay(millis1: Long?, millis2: Long?): Boolean {
        if (millis1 == null) return false
        if (millis2 == null) return false

        val formatter = FastDateFormat.getInstance("yyyyMMdd", Locale.ENGLISH)
        return formatter.format(millis1) == formatter.format(millis2)
    }

    fun formatDate(
        millis: Long?,
        pattern: String = "yyyy-MM-dd",
        localeCode: String = Locale.getDefault().language,
        timezone: TimeZone = TimeZone.getDefault()
    ): String {
        return FastDateFormat.getInstance(pattern, timezone, Locale(localeCode)).format(millis ?: 0L)
    }

    fun formatDateStyle(millis: Long?, style: Int = DateFormat.FULL) =
        FastDateFormat.getDateInstance(style).format(millis).capitalize()

    fun parseFirstMatch(date: String?, vararg pattern: String): Long {
        if (date == null) return 0

        for (item in pattern) {
            val millis = parseMillis(date, item)
            // Only positive results count, so a date at or before the epoch is skipped as if it
            // had failed to parse.
            if (0 < millis) {
                return millis
            }
        }
        return 0
    }

    fun formatRelative(millis: Long?, context: Context?) =
        try {
            // Any exception, including one from getFormatter, is printed and yields an empty
            // string.
            RelativeDateFormatter().getFormatter(context).format(Date(millis ?: 0L))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
}
