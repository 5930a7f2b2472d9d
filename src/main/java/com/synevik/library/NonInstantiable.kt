/*
 * Abstract, with only a private constructor, so outside code can neither subclass it nor create
 * one.
 */
package com.synevik.library

abstract class NonInstantiable private constructor()
