/*
 * Holds one permission name constant, the string "l".
 */
package com.DalriBex;

public final class Manifest {
    public static final class permission {
        public static final String l="l";
    }
}
