/*
 * Holds, as a constant, the full name of the app's C2D_MESSAGE permission.
 */
package com.melterex.jungrockjoon.mydictionary;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.melterex.jungrockjoon.mydictionary.permission.C2D_MESSAGE";
    }
}
