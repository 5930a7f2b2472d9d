@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.synevik.library

/**
 * Range of [UnsignedInt] values built on [UnsignedProgression]
 */
@SinceKotlin("1.5")
@WasExperimental(ExperimentalUnsignedTypes::class)
public class UnsignedRange : UnsignedProgression(),
    ClosedValueRange<UnsignedInt>,
    OpenEndValueRange<UnsignedInt>
