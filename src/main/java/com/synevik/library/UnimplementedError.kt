/*
 * An Error whose message, when none is given, defaults to a not-implemented notice.
 */
package com.synevik.library

class UnimplementedError(message: String = "An operation is not implemented.") : Error(message)
