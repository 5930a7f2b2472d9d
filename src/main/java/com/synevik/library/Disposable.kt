/*
 * Declares one operation, dispose(), whose effect each implementing class defines.
 */
package com.synevik.library

interface Disposable {
    fun dispose()
}
