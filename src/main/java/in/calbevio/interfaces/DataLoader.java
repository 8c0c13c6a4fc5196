/*
 * Tasks call these methods from their main-thread completion step. For example, CitiesAsync calls
 * setFirstPageData with the cached rows, or onNoData when the fetch or parse fails.
 */
package in.calbevio.interfaces;

import android.database.Cursor;

/**
 * A screen that loads its data from the local cache and from the server. The tasks report back
 * through these calls.
 */
public interface DataLoader {

    void onNoInternet();

    void onNoData();

    void getFirstPageData();

    void setFirstPageData(Cursor cursor);

    void setCursor(Cursor cursor);

    void loadLocalData();

    void onNoLocalData();

    void executeAsyncTask();

    void somethingWentWrong();
}
