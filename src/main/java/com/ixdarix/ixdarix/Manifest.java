/*
 * Holds permission name strings as constants in a nested permission class so code can refer to
 * them by field.
 */
package com.ixdarix.ixdarix;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE = "com.example.mapdemo.permission.MAPS_RECEIVE";
        public static final java.lang.String C2D_MESSAGE = "com.ixdarix.ixdarix.permission.C2D_MESSAGE";
    }
}
