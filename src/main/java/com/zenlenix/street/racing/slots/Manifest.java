/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package com.zenlenix.street.racing.slots;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenlenix.street.racing.slots.permission.C2D_MESSAGE";
    }
}
