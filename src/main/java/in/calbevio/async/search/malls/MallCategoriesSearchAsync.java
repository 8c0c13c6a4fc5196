/*
 * Searches one mall's categories in the background and hands the result to a DataLoader on the UI
 * thread. doInBackground fetches the search response for a mall id and search text. It parses the
 * response as a JSON array, replaces the contents of the manager's table with its rows, and
 * returns a cursor over that table. The mSuccess flag links the two phases: doInBackground clears
 * it on cancellation or error, and onPostExecute reads it to choose between setFirstPageData and
 * onNoData.
 */
package in.calbevio.async.search.malls;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.Mall.MallCategoriesManager;
import in.calbevio.interfaces.DataLoader;
import in.calbevio.network.ApiClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCategoriesSearchAsync extends AsyncTask<String,Void,Cursor> {
    private MallCategoriesManager mManager;
    /**
     * Starts true and is only ever cleared, so a single cancellation or exception anywhere in
     * doInBackground marks the whole run as failed.
     */
    private boolean mSuccess=true;
    private String mTableName;
    private ApiClient mApiClient;
    private DataLoader mDataLoader;

    public MallCategoriesSearchAsync(DataLoader dataLoader, String tableName) {
        mDataLoader = dataLoader;
        mManager = new MallCategoriesManager(tableName);
        mTableName = tableName;
    }

    @Override
    protected Cursor doInBackground(String... params) {
        Cursor cursor = null;
        // params[0] is the mall id and params[1] the search text; fewer than two arguments throws
        // before any work starts.
        String mallId = params[0];
        String searchStr = params[1];

        try {
            if (isCancelled())  {
                mSuccess=false;
                return cursor;
            }
            String jsonResponse = mManager.getSearchedMallCategory(mallId,searchStr);
            if (isCancelled()) {
                mSuccess=false;
                return cursor;
            }
            JSONArray jsonArray = new JSONArray(jsonResponse);

            // The table is cleared only after the response parsed as JSON, so a malformed response
            // throws JSONException first and the previous rows survive.
            mManager.clearTable();
            if (isCancelled()) {
                mSuccess=false;
                return cursor;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = (JSONObject) jsonArray.get(i);
                // Rows are stored together with the mall id; cancelling inside this loop leaves
                // only the rows inserted so far.
                mManager.insertRow(mallId,row);

                if (isCancelled()) {
                    mSuccess=false;
                    return cursor;
                }
            }
            if (isCancelled()){
                mSuccess=false;
                return cursor;
            }
            cursor = mManager.getCursor();
        } catch (IOException e) {
            mSuccess=false;
            e.printStackTrace();
        } catch (JSONException e) {
            mSuccess=false;
            e.printStackTrace();
        }

        return cursor;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        super.onPostExecute(cursor);
        // Cancellation, network errors and JSON errors all end in onNoData.
        if (mSuccess)
            mDataLoader.setFirstPageData(cursor);
        else{
           mDataLoader.onNoData();
        }
    }
}
