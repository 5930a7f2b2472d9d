/*
 * Empty interface that declares no methods or constants.
 */
package com.synevik.library;

public interface Marker4 {
}
