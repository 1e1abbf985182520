/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package ac.bufslink.paradise;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE =
                "ac.bufslink.paradise.permission.C2D_MESSAGE";
    }
}
