/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package com.brarotra.ig;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.brarotra.ig.permission.C2D_MESSAGE";
    }
}
