package com.synevik.library

/**
 * Decimal input: a comma counts as the decimal point, and the fraction loses its trailing
 * zeros ("3,50" gives "3.5", "4.0" gives "4").
 */
internal class DecimalTrimmer : FileNameSanitizer {

    override fun sanitize(s: CharSequence?): String {
        val text = s?.toString()?.trim().orEmpty().replace(',', '.')
        if (!text.contains('.')) return text
        return text.trimEnd('0').trimEnd('.')
    }
}
