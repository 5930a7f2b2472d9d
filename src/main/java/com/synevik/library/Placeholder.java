/*
 * Empty final class with no members and no subclasses possible.
 */
package com.synevik.library;

public final class Placeholder {
}
