/*
 * Title-cases one character: a multi-character uppercase form keeps its first letter and
 * lowercases the rest, except for one excluded character.
 */
package com.synevik.library

internal fun Char.toTitleCaseChar(): String {
   val uppercase = toString().uppercase()
   return if (uppercase.length > 1) {
      if (this != '\u0149') {
         "${uppercase[0]}${uppercase.substring(1).lowercase()}"
      } else {
         uppercase
      }
   } else {
      titlecaseChar().toString()
   }
}
