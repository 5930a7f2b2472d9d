package com.synevik.library

/**
 * A range that holds its end value; [UnsignedRange] is one. It declares no members.
 */
interface ClosedValueRange<T>
