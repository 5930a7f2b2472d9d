/*
 * Exposes a single readable and writable string value that may be null.
 */
package com.synevik.library

interface NullableStringProperty {
  var value: String?
}
