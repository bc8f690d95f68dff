/*
 * Exposes one permission name string as a compile-time constant, grouped under a nested class.
 */
package com.ralleto.trailerparkboys;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.ralleto.trailerparkboys.permission.C2D_MESSAGE";
    }
}
