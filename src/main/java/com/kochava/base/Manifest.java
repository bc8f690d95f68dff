/*
 * Declares the identical permission string so code in this package can reference it.
 */
package com.kochava.base;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralleto.trailerparkboys.permission.C2D_MESSAGE";
    }
}
