/*
 * Tests whether a string ends with any of the given suffixes.
 */
package com.synevik.library

fun endsWithAny(types: Array<String>, s: String?): Boolean {
    if (s == null) return false
    // Only s is lowercased, so a suffix containing capitals never matches.
    return types.indexOfFirst { type -> s.lowercase().endsWith(type) } >= 0
}
