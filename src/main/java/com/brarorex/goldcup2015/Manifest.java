/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.brarorex.goldcup2015;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brarorex.goldcup2015.permission.C2D_MESSAGE";
    }
}
