/*
 * Lists three date matching modes: EXACT, INEXACT and AUTOMATIC.
 */
package com.synevik.library

enum class DateMatchMode {
    EXACT,
    INEXACT,
    AUTOMATIC
}
