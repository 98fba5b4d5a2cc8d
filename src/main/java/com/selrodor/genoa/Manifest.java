/*
 * Holds one package-scoped permission name as a string constant.
 */
package com.selrodor.genoa;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selrodor.genoa.permission.C2D_MESSAGE";
    }
}
