/*
 * Refreshes one mall's categories in the background. The manager fetches them, the JSON array is
 * parsed, the mall's rows are cleared and rewritten, and a cursor over them is returned.
 * onPostExecute reads the success flag, which the catch blocks clear, to call setFirstPageData or
 * onNoData on the loader.
 */
package in.calbevio.async;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.Mall.MallCategoriesManager;
import in.calbevio.interfaces.DataLoader;
import in.calbevio.network.ApiClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class MallCategoriesAsync extends AsyncTask<String, Void, Cursor> {

    private DataLoader mDataLoader;
    private MallCategoriesManager mManager;
    private boolean mSuccess = true;
    private ApiClient mApiClient;
    /**
     * Set from params[0] in doInBackground; it keys the fetch, the clear, the save and the cursor
     * query alike.
     */
    private String mMallId;

    public MallCategoriesAsync(DataLoader dataLoader) {
        mDataLoader = dataLoader;
        mManager = new MallCategoriesManager("MallsCategories");
    }

    @Override
    protected Cursor doInBackground(String... params) {
        Cursor cursor = null;
        mMallId = params[0];
        try {
            String response = mManager.getCategories(mMallId);
            // Parsed before clearing, so a malformed response keeps this mall's cached categories.
            JSONArray jsonArray = new JSONArray(response);
            mManager.clearCategories(mMallId);
            mManager.saveToDb(mMallId, jsonArray);
            cursor = mManager.getCursor(mMallId);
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
        // Any IOException or JSONException leads to onNoData; empty and failed responses take no
        // separate path.
        if (mSuccess)
        mDataLoader.setFirstPageData(cursor);
        else
            mDataLoader.onNoData();
    }
}
