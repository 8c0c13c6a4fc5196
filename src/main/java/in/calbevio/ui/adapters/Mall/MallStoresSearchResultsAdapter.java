/*
 * Reuses MallStoresAdapter whole, binding and tap included, so search results format floors and
 * build store extras exactly as the mall's store list does.
 */
package in.calbevio.ui.adapters.Mall;

import android.content.Context;
import android.database.Cursor;

/**
 * Store search results within a mall. The rows (logo, name, floor) and the tap that opens the
 * store page are the same as MallStoresAdapter's.
 */
public class MallStoresSearchResultsAdapter extends MallStoresAdapter {

    public MallStoresSearchResultsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
