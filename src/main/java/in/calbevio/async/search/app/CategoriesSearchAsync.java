/*
 * Runs a category search in the background, replaces the contents of a local table with the
 * returned categories row by row, and gives a cursor over the table to a DataLoader. The worker
 * checks isCancelled between each stage and after every inserted row, so a cancelled search stops
 * at the next check. A cancelled AsyncTask delivers its result to onCancelled rather than
 * onPostExecute, so the loader hears nothing from it. Fetch or parse failures are reported as
 * onNoData.
 */
package in.calbevio.async.search.app;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.CategoriesManager;
import in.calbevio.interfaces.DataLoader;
import in.calbevio.network.ApiClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesSearchAsync extends AsyncTask<String,Void,Cursor> {
    private DataLoader mDataLoader;
    private String mTableName;
    private CategoriesManager mManager;
    private ApiClient mApiClient;
    private boolean mSuccess = true;

    public CategoriesSearchAsync(DataLoader dataLoader, String tableName) {
        mDataLoader = dataLoader;
        // The table name both selects the table the manager works on and decides whether a search
        // request is made at all.
        mManager = new CategoriesManager(tableName);
        mTableName = tableName;
    }

    @Override
    protected Cursor doInBackground(String... strings) {
        Cursor c = null;
        String searchTerm;
        searchTerm = strings[0];
        try {
            String res = null;
            if (isCancelled()) {
                mSuccess = false;
                return c;
            }
            // Only the "CategoriesSearchResult" table triggers a request. For any other name res
            // stays null.
            if (mTableName.equals("CategoriesSearchResult")) {
                res = mManager.getSearchedCategory(searchTerm);
            }
            if (isCancelled()) {
                mSuccess = false;
                return c;
            }
            JSONArray json = new JSONArray(res);
            // Cleared only after parsing, so an unreadable response leaves the previous results. A
            // cancel after this point can leave the table empty or partly filled.
            mManager.clearTable();
            if (isCancelled()) {
                mSuccess = false;
                return c;
            }
            for (int i = 0; i < json.length(); i++) {
                // Each array element must be a JSON object for the cast to hold.
                JSONObject jsonObject = (JSONObject) json.get(i);
                mManager.insertRow(jsonObject);
                if (isCancelled()) {
                    mSuccess = false;
                    return c;
                }
            }
            if (isCancelled()) {
                mSuccess = false;
                return c;
            }
            c = mManager.getCursor();
        } catch (IOException e) {
            mSuccess = false;
            e.printStackTrace();
        } catch (JSONException e) {
            mSuccess = false;
            e.printStackTrace();
        }
        return c;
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
