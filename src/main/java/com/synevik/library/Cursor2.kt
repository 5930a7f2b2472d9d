package com.synevik.library

/**
 * Base type of [CursorProvider]; it declares no members.
 */
interface Cursor2
