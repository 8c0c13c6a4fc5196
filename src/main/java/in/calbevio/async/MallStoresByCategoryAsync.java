/*
 * Loads the stores of one category inside one mall in a background task. The mall id and category
 * id from params key each manager call, in this order: fetch, clear, save and cursor query. A
 * failed fetch or parse clears the shared success flag. onPostExecute then reports onNoData
 * instead of passing the cursor to setFirstPageData.
 */
package in.calbevio.async;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.Mall.MallStoresByCategoryManager;
import in.calbevio.interfaces.DataLoader;
import in.calbevio.network.ApiClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class MallStoresByCategoryAsync extends AsyncTask<String, Void, Cursor> {

    private DataLoader mDataLoader;
    private MallStoresByCategoryManager mManager;
    private boolean mSuccess = true;
    private ApiClient mApiClient;
    /**
     * Both ids are read from params[0] and params[1], so callers must pass two arguments.
     */
    private String mMallId, mCategoryId, mPageNumber;

    public MallStoresByCategoryAsync(DataLoader dataLoader) {
        mDataLoader = dataLoader;
        mManager = new MallStoresByCategoryManager();
    }

    @Override
    protected Cursor doInBackground(String... params) {
        Cursor cursor = null;
        mMallId = params[0];
        mCategoryId = params[1];
        try {
            String response = mManager.getStoresByCategory(mMallId, mCategoryId);
            // Parsed before clearing, so a malformed response keeps the cached rows for this mall
            // and category.
            JSONArray jsonArray = new JSONArray(response);
            mManager.clearTable(mMallId, mCategoryId);
            mManager.saveToDb(mMallId, mCategoryId, jsonArray);
            // The cursor is queried with the same pair of ids, so it covers the rows just
            // rewritten for that mall and category.
            cursor = mManager.getCursor(mMallId, mCategoryId);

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
            mDataLoader.setFirstPageData(cursor);
        } else {
            mDataLoader.onNoData();
        }
    }
}
