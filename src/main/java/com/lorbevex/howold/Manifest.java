/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.lorbevex.howold;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.howold.mic.funny.permission.C2D_MESSAGE";
    }
}
