/*
 * Formats and parses dates for one pattern, time zone and locale, and hands out shared instances
 * from a static cache. Every formatting call goes to a FastDatePrinter and every parsing call to a
 * FastDateParser, and the constructor builds both from the same settings. The getInstance methods
 * only ask the cache, whose createInstance hook is the one place new instances are made.
 */
package com.synevik.library;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FastDateFormat extends Format {
    /**
     * Anonymous subclass that only supplies the factory the cache uses to build instances for a
     * pattern, zone and locale.
     */
    private static final FormatCache<FastDateFormat> cache = new FormatCache<FastDateFormat>() {
        @Override
        protected FastDateFormat createInstance(String pattern, TimeZone timeZone, Locale locale) {
            return new FastDateFormat(pattern, timeZone, locale);
        }
    };
    private final FastDatePrinter printer;
    private final FastDateParser parser;

    protected FastDateFormat(String pattern, TimeZone timeZone, Locale locale) {
        // No reference date is given, so the parser receives null for it.
        this(pattern, timeZone, locale, null);
    }

    protected FastDateFormat(String pattern, TimeZone timeZone, Locale locale, Date referenceDate) {
        this.printer = new FastDatePrinter(pattern, timeZone, locale);
        this.parser = new FastDateParser(pattern, timeZone, locale, referenceDate);
    }

    public static FastDateFormat getInstance(String pattern, TimeZone timeZone, Locale locale) {
        return cache.getInstance(pattern, timeZone, locale);
    }

    public static FastDateFormat getInstance(String pattern, Locale locale) {
        // Passes null for the time zone and leaves the cache to decide what zone that means.
        return cache.getInstance(pattern, null, locale);
    }

    public static FastDateFormat getInstance(int style) {
        // A style-based date instance, with both time zone and locale passed to the cache as null.
        return cache.getDateInstance(style, null, null);
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false without a cast.
        if (!(other instanceof FastDateFormat)) {
            return false;
        } else {
            FastDateFormat format = (FastDateFormat) other;
            // Only the printers are compared, so two instances that differ only in their parser's
            // reference date count as equal.
            return this.printer.equals(format.printer);
        }
    }

    public String formatMillis(long millis) {
        return this.printer.formatMillis(millis);
    }

    public Date parse(String source) throws ParseException {
        return this.parser.parse(source);
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer buffer, FieldPosition position) {
        return this.printer.format(obj, buffer, position);
    }

    @Override
    public int hashCode() {
        // Hashes the printer alone, to stay consistent with equals.
        return this.printer.hashCode();
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return this.parser.parseObject(source, pos);
    }

    @Override
    public String toString() {
        // Builds the text from pattern, locale and the zone's ID, in the form
        // FastDateFormat[pattern,locale,zoneId].
        return "FastDateFormat[" + this.printer.getPattern() + "," + this.printer.getLocale() + "," + this.printer.getTimeZone().getID() + "]";
    }
}
