package com.synevik.library

/**
 * A range that stops before its end value; [UnsignedRange] is one. It declares no members.
 */
interface OpenEndValueRange<T>
