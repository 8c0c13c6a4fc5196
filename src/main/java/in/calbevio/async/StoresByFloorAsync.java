/*
 * Loads the stores on one floor of a mall in the background. The mall id and floor number from
 * params drive a fetch, a JSON parse, a clear of that floor, a save of the parsed array under the
 * mall, and a cursor query for the floor. onPostExecute hands the cursor to setFirstPageData when
 * no exception occurred and calls onNoData otherwise.
 */
package in.calbevio.async;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.StoresManager;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.ApiClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class StoresByFloorAsync extends AsyncTask<String, Void, Cursor> {

    private PaginatedDataLoader mDataLoader;
    private StoresManager mManager;
    private boolean mSuccess = true;
    private ApiClient mApiClient;
    /**
     * The floor number is kept as a string from params[1] and passed unchanged to each manager
     * call.
     */
    private String mMallId, mFloorNumber, mPageNumber;

    public StoresByFloorAsync(PaginatedDataLoader dataLoader) {
        mDataLoader = dataLoader;
        mManager = new StoresManager("Stores");
    }

    @Override
    protected Cursor doInBackground(String... params) {
        Cursor cursor = null;
        mMallId = params[0];
        mFloorNumber = params[1];
        try {
            String response = mManager.getStores(mMallId, mFloorNumber);
            // Only this floor's rows are cleared, and after parsing, so malformed JSON keeps the
            // floor's cached rows.
            JSONArray jsonArray = new JSONArray(response);
            mManager.clearFloor(mMallId, mFloorNumber);
            mManager.saveToDb(mMallId, jsonArray);
            cursor = mManager.getFloorCursor(mMallId, mFloorNumber);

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
            // Success does not depend on the cursor having rows, so an empty JSON array for a
            // floor still goes to setFirstPageData.
            mDataLoader.setFirstPageData(cursor);
        } else {
            mDataLoader.onNoData();
        }
    }
}
