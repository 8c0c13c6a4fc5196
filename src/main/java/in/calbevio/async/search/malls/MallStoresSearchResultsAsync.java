/*
 * Runs a store search within one mall on a background thread and passes a cursor to a DataLoader.
 * The search response for the mall id and search text is parsed into a JSON array. The
 * "MallStoresSearchResults" table is cleared and refilled from it, then read back as a cursor.
 * Unlike the category search, a failure is reported in two ways: onPostExecute asks the
 * StoresManager for its response code to tell an empty result from an error.
 */
package in.calbevio.async.search.malls;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.StoresManager;
import in.calbevio.interfaces.DataLoader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class MallStoresSearchResultsAsync extends AsyncTask<String, Void, Cursor> {
    private StoresManager mManager;
    private Boolean mSuccess=true;
    private DataLoader mDataLoader;

    public MallStoresSearchResultsAsync(DataLoader dataLoader) {
        // The StoresManager is bound to the "MallStoresSearchResults" table, whose columns match
        // Stores in the schema.
        mManager = new StoresManager("MallStoresSearchResults");
        mDataLoader = dataLoader;
    }
        @Override
        protected Cursor doInBackground(String... params) {
            Cursor cursor = null;
            // params[0] is the mall id and params[1] the search text; there is no page parameter,
            // so results always go to setFirstPageData.
            String mallId = params[0];
            String searchStr = params[1];
            try {
                if (isCancelled()) {
                    mSuccess=false;
                    return cursor;
                }

                String jsonResponse = mManager.getSearchedMallStores(mallId, searchStr);
                if (isCancelled()) {
                    mSuccess=false;
                    return cursor;
                }
                JSONArray jsonArray = new JSONArray(jsonResponse);

                // The table is cleared only once the response has parsed, so bad JSON leaves
                // earlier results in place.
                mManager.clearTable();
                if (isCancelled()) {
                    mSuccess=false;
                    return cursor;
                }
                // The last cancellation check sits inside the loop; after the final insert the
                // cursor is opened at once.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject row = (JSONObject) jsonArray.get(i);
                    mManager.insertRow(row);

                    if (isCancelled()) {
                        mSuccess=false;
                        return cursor;
                    }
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
            if (mSuccess)
                mDataLoader.setFirstPageData(cursor);
            else    {
                // The failure branch depends on the manager's response code: 204, HTTP No Content,
                // is shown as no data, and any other code calls somethingWentWrong.
                if (mManager.getResponseCode() == 204) {
                    mDataLoader.onNoData();
                } else {
                    mDataLoader.somethingWentWrong();
                }
            }
        }
    }
