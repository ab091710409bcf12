/*
 * Exposes one custom permission name, scoped under the app's package.
 */
package com.dranemex.motonet;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dranemex.motonet.permission.C2D_MESSAGE";
    }
}
