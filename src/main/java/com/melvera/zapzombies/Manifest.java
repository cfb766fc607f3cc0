/*
 * Holds the same cloud-message permission name as a constant for code in this package.
 */
package com.melvera.zapzombies;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.melvera.zapzombies.permission.C2D_MESSAGE";
    }
}
