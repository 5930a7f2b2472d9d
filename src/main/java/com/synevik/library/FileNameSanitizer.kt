/*
 * Functional interface, so a sanitizer can be passed as a lambda.
 */
package com.synevik.library

fun interface FileNameSanitizer {
  fun sanitize(s: CharSequence?): String
}
