/*
 * Adds three calls for later pages: request the next one, receive its cursor, and learn that no
 * more remain.
 */
package in.calbevio.interfaces;

import android.database.Cursor;

/**
 * A DataLoader whose list comes in pages.
 */
public interface PaginatedDataLoader extends DataLoader {

    void setNextPageData(Cursor cursor);

    void getNextPageData();

    void onNoMoreData();
}
