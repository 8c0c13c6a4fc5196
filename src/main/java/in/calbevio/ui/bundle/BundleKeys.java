/*
 * Constant key strings for storing and reading values in Android bundles.
 */
package in.calbevio.ui.bundle;

public class BundleKeys {
    public static final String ID = "_id";
    public static final String STARTING_TAG = "startingTag";
    public static final String POSITION = "positions";
    public static final String COUNT = "count";
}
