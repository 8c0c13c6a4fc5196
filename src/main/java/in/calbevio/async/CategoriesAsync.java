/*
 * Loads a city's categories off the main thread. The manager fetches the raw response, which is
 * parsed as a JSON array; the city's cached rows are then replaced, and a cursor over them goes
 * back to the loader on the main thread. A failure in the fetch or the parse clears a shared flag,
 * which onPostExecute reads to choose between setFirstPageData and onNoData.
 */
package in.calbevio.async;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.CategoriesManager;
import in.calbevio.interfaces.DataLoader;
import in.calbevio.network.ApiClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoriesAsync extends AsyncTask<String, Void, Cursor> {

    private DataLoader mDataLoader;
    private CategoriesManager mManager;
    /**
     * Starts true and only the catch blocks clear it; onPostExecute reads it after doInBackground
     * has returned.
     */
    private boolean mSuccess = true;
    private ApiClient mApiClient;

    public CategoriesAsync(DataLoader dataLoader) {
        mDataLoader = dataLoader;
        mManager = new CategoriesManager("Categories");
    }

    @Override
    protected Cursor doInBackground(String... params) {
        Cursor cursor = null;
        // params[0] is the city id, so callers must pass at least one argument.
        String cityId = params[0];
        try {
            String response = mManager.getData(cityId);
            // Parsing happens before clearTable, so a malformed response leaves the city's cached
            // categories in place.
            JSONArray jsonArray = new JSONArray(response);
            mManager.clearTable(cityId);
            mManager.saveToDb(cityId, jsonArray);
            cursor = mManager.getCursor(cityId);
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

    @Override
    protected void onCancelled(Cursor cursor) {
        // A fetch cancelled for a newer one may already hold its cursor.
        if (cursor != null) {
            cursor.close();
        }
    }
}
