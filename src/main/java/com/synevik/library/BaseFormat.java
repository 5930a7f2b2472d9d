/*
 * Abstract base holding no state, with only a no-argument constructor.
 */
package com.synevik.library;

public abstract class BaseFormat {
    public BaseFormat() {
    }
}
