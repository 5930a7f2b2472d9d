package com.synevik.library

/**
 * A token element holding a list of tokens; parent may be null.
 */
interface TokenGroup : TokenElement {
    val tokens: List<Token>
    val parent: TokenParent?
}
