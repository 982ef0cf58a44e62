/*
 * Holds the app's two custom permission names as string constants for use in code.
 */
package com.welrelia.orangedrivesafe;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welrelia.orangedrivesafe.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.welrelia.orangedrivesafe.permission.MAPS_RECEIVE";
    }
}
