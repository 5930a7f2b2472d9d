/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.synevik.library;

public final class EmptyHolder {

}
