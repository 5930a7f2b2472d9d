/*
 * Names Cursor2 under another type without adding any members.
 */
package com.synevik.library

interface CursorProvider : Cursor2
