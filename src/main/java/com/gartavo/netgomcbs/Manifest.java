/*
 * Exposes a permission name as a string constant, grouped under a nested class.
 */
package com.gartavo.netgomcbs;

public final class Manifest {
    public static final class permission {
        /**
         * The value begins with this file's package name.
         */
        public static final String MAPS_RECEIVE="com.gartavo.netgomcbs.permission.MAPS_RECEIVE";
    }
}
