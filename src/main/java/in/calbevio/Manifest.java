/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package in.calbevio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="in.calbevio.permission.C2D_MESSAGE";
    }
}
