/*
 * An interface for a chain of text results, each holding source, strings, match groups and a
 * nullable next link.
 */
package com.synevik.library

interface TextChain {

    val source: TextSource
    val items: List<String>
    val metadata: MatchGroupCollection

    fun next(): TextChain?
}
