/*
 * Refreshes the stores of one category in a city in the background. doInBackground takes the city
 * id and category id, fetches and parses the stores, replaces the category's cached rows and
 * returns a cursor filtered by both ids. There is no paging here: success always calls
 * setFirstPageData. Failure calls onNoData when the manager's last status is 204 and
 * somethingWentWrong otherwise.
 */
package in.calbevio.async;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.StoresByCategoryManager;
import in.calbevio.interfaces.PaginatedDataLoader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class StoresByCategoryAsync extends AsyncTask<String, Void, Cursor> {

    private PaginatedDataLoader mPaginatedDataLoader;
    private StoresByCategoryManager mManager;
    private boolean mSuccess = true;
    /**
     * Set from params[1]; it keys the fetch, the clear, the save and the cursor query.
     */
    private String mCategoryId;

    public StoresByCategoryAsync(PaginatedDataLoader dataLoader) {
        mPaginatedDataLoader = dataLoader;
        mManager = new StoresByCategoryManager();
    }

    @Override
    protected Cursor doInBackground(String... params) {
        Cursor cursor = null;
        String cityId = params[0];
        mCategoryId = params[1];
        try {
            String response = mManager.getStoresByCategory(cityId, mCategoryId);
            JSONArray jsonArray = new JSONArray(response);
            // The clear is keyed by the category, and it runs only after the response has parsed.
            mManager.clearTable(mCategoryId);
            mManager.saveToDb(cityId, mCategoryId, jsonArray);
            cursor = mManager.getCursor(cityId, mCategoryId);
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
            mPaginatedDataLoader.setFirstPageData(cursor);
        } else {
            // A 204 status maps to onNoData, and any other failed status, such as 500, goes to
            // somethingWentWrong.
            if (mManager.getResponseCode() == 204) {
                mPaginatedDataLoader.onNoData();
            } else {
                mPaginatedDataLoader.somethingWentWrong();
            }
        }
    }
}
