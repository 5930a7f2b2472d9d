/*
 * Wraps the platform class dalvik.system.CloseGuard through reflection, so a resource can be
 * tracked without a compile-time dependency on it. createReflector looks up the get, open and
 * warnIfOpen methods once. openCloser then returns a guard instance, which the caller keeps with
 * its resource and later passes to warnIfOpen. When the class or a method cannot be found, every
 * call does nothing and returns null or false.
 */
package com.synevik.library

import java.lang.reflect.Method

class CloseGuardReflector(
    getMethod: Method?,
    openMethod: Method?,
    warnIfOpenMethod: Method?
) {

    companion object Factory {
        /**
         * One catch covers all three lookups and resets all three to null, so the methods are
         * either all found or all null. For example, if get resolves but open is missing, get is
         * discarded too.
         */
        fun createReflector(): CloseGuardReflector {
            var getMethod: Method?
            var openMethod: Method?
            var warnIfOpenMethod: Method?
            try {
                val closeGuardClass: Class<*> = Class.forName("dalvik.system.CloseGuard")
                getMethod = closeGuardClass.getMethod("get")
                openMethod = closeGuardClass.getMethod("open", String::class.java)
                warnIfOpenMethod = closeGuardClass.getMethod("warnIfOpen")
            } catch (ex: Exception) {
                getMethod = null
                openMethod = null
                warnIfOpenMethod = null
            }
            return CloseGuardReflector(
                getMethod,
                openMethod,
                warnIfOpenMethod
            )
        }
    }

    private val getMethod: Method? = getMethod

    private val openMethod: Method? = openMethod

    private val warnIfOpenMethod: Method? = warnIfOpenMethod

    /**
     * Returns the guard opened with closer, or null when reflection is unavailable or either
     * invoke throws.
     */
    fun openCloser(closer: String): Any? {
        if (getMethod != null) {
            try {
                val closeGuardInstance = getMethod.invoke(null)
                // openMethod is non-null whenever getMethod is, because createReflector sets all
                // three methods or none.
                openMethod!!.invoke(closeGuardInstance, closer)
                return closeGuardInstance
            } catch (ignored: Exception) {
            }
        }
        return null
    }

    /**
     * Returns true only when the warnIfOpen invoke completes without throwing; a null instance, a
     * missing method or any exception leaves it false.
     */
    fun warnIfOpen(closeGuardInstance: Any?): Boolean {
        var reported = false
        if (closeGuardInstance != null) {
            try {
                warnIfOpenMethod!!.invoke(closeGuardInstance)
                reported = true
            } catch (ignored: Exception) {
            }
        }
        return reported
    }
}
