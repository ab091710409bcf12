/*
 * Static null check that throws NullPointerException with the given message when the reference is
 * null.
 */
package com.dorlera.launcher.preference.dialog.util;

public final class Condition {
    private Condition() {
    }

    public static void ensureNotNull(Object reference, String exceptionMessage) {
        if (reference == null) {
            throw new NullPointerException(exceptionMessage);
        }
    }
}
