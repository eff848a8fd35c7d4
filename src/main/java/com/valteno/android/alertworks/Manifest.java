/*
 * Holds the C2D_MESSAGE permission name string as a compile-time constant.
 */
package com.valteno.android.alertworks;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valteno.android.alertworks.permission.C2D_MESSAGE";
    }
}
