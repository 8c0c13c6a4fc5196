/*
 * Runs on a background thread: fetch the cities JSON, replace the cached Cities rows, then query
 * them. On the main thread it reports to the DataLoader, a cursor on success or onNoData on
 * failure.
 */
package in.calbevio.async;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.CitiesManager;
import in.calbevio.interfaces.DataLoader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the server's cities, replaces the cached rows, then reports a cursor or a failure to the
 * DataLoader.
 */
public class CitiesAsync extends AsyncTask<String, Void, Cursor> {

    private DataLoader mDataLoader;
    private CitiesManager mManager;
    /**
     * Starts true. Only an IOException or a JSONException clears it, and onPostExecute uses it to
     * pick the callback.
     */
    private boolean mSuccess = true;

    public CitiesAsync(DataLoader dataLoader) {
        mDataLoader = dataLoader;
        mManager = new CitiesManager();
    }

    @Override
    protected Cursor doInBackground(String... params) {
        Cursor cursor = null;
        try {
            String response = mManager.getData();
            JSONArray jsonArray = new JSONArray(response);
            // The table is cleared only after the response has parsed as a JSON array, so a
            // network or parse failure leaves the earlier rows in place.
            mManager.clearTable();
            mManager.saveToDb(jsonArray);
            cursor = mManager.getCursor();
        } catch (IOException e) {
            mSuccess = false;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            mSuccess = false;
        }
        // Null on failure. In that case onPostExecute calls onNoData rather than passing the null
        // on.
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
