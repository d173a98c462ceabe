/*
 * Exposes the app's custom C2D_MESSAGE permission name as a constant string.
 */
package ht.carloproduction.hairaddict;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ht.carloproduction.hairaddict.permission.C2D_MESSAGE";
    }
}
