/*
 * Tests two references for equality with null allowed on either side.
 */
package com.synevik.library;

public final class NullSafeEquals {
    public static boolean equal(Object first, Object second) {
        boolean result;
        // The same reference, including both null, is equal; otherwise a null first is unequal and
        // equals decides.
        if (first != second) {
            if (first == null) {
                result = false;
                return result;
            }

            if (!first.equals(second)) {
                result = false;
                return result;
            }
        }

        result = true;
        return result;
    }
}
