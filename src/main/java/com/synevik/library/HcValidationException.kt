/*
 * Extends Throwable directly rather than Exception, and carries only a message.
 */
package com.synevik.library

class HcValidationException(message: String) : Throwable(message)
