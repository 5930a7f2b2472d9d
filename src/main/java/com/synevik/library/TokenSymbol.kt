/*
 * Wraps a symbol string that prints in angle brackets, so x prints as <x>.
 */
package com.synevik.library

class TokenSymbol(@JvmField val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
