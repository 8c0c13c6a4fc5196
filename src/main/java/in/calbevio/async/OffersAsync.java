/*
 * Loads one page of a city's offers in the background and passes it to a paginated loader. The
 * manager fetches the page, the parsed array is saved under the city id, and a cursor over the
 * stored offers comes back. On success, the page number picks setFirstPageData or setNextPageData.
 * On failure, the manager's last HTTP status decides: 204 means no data on page "1" and no more
 * data on later pages, and any other code calls somethingWentWrong.
 */
package in.calbevio.async;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.OffersManager;
import in.calbevio.interfaces.PaginatedDataLoader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class OffersAsync extends AsyncTask<String, Void, Cursor> {

    private PaginatedDataLoader mDataLoader;
    private OffersManager mManager;
    private boolean mSuccess = true;
    /**
     * Read from params[1] and kept so onPostExecute can tell the first page, the string "1", from
     * later pages.
     */
    private String mPageNumber;

    public OffersAsync(PaginatedDataLoader dataLoader) {
        mDataLoader = dataLoader;
        mManager = new OffersManager("Offers", "StoreOffers");
    }

    @Override
    protected Cursor doInBackground(String... params) {
        Cursor cursor = null;
        String cityId = params[0];
        mPageNumber = params[1];
        try {
            String response = mManager.getOffers(cityId, mPageNumber);
            JSONArray jsonArray = new JSONArray(response);
            // Page "1" clears the offers and their stores, but only after parsing succeeds. Later
            // pages are saved without clearing.
            if (mPageNumber.equals("1")) {
                mManager.clearTable();
            }
            mManager.saveToDb(cityId, jsonArray);
            cursor = mManager.getOffersCursor();
        } catch (IOException e) {
            mSuccess = false;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            mSuccess = false;
        }
        return cursor;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        super.onPostExecute(cursor);
        if (mSuccess) {
            if (mPageNumber.equals("1")) {
                mDataLoader.setFirstPageData(cursor);
            } else {
                mDataLoader.setNextPageData(cursor);
            }
        } else {
            // For example, a 204 on page "3" fails the first test and calls onNoMoreData, while a
            // 500 on page "1" calls somethingWentWrong.
            int responseCode = mManager.getResponseCode();
            if (responseCode == 204 && mPageNumber.equals("1")) {
                mDataLoader.onNoData();
            } else if (responseCode == 204) {
                mDataLoader.onNoMoreData();
            } else {
                mDataLoader.somethingWentWrong();
            }
        }
    }

    @Override
    protected void onCancelled(Cursor cursor) {
        // A fetch cancelled for a newer one may already hold its cursor.
        if (cursor != null) {
            cursor.close();
        }
    }
}
