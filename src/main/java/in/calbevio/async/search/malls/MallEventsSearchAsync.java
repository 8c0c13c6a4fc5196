/*
 * Runs a paginated event search for one mall off the UI thread and reports each page to a
 * PaginatedDataLoader. doInBackground takes a mall id, search text and page number and fetches
 * that page. It clears the fixed "MallEvents" table, inserts the parsed rows and returns a cursor
 * over the table. The page number is kept in a field because onPostExecute needs it to pick a
 * callback: first-page or next-page data on success, and no-data or no-more-data on failure.
 */
package in.calbevio.async.search.malls;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.Mall.MallEventsManager;
import in.calbevio.interfaces.PaginatedDataLoader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallEventsSearchAsync extends AsyncTask<String,Void,Cursor> {
    private MallEventsManager mManager;
    private boolean mSuccess=true;
    private PaginatedDataLoader mDataLoader;
    /**
     * Both are assigned in doInBackground and mPageNumber is read again in onPostExecute; execute
     * must be given three parameters, or the array access throws.
     */
    private String mMallId,mPageNumber;

    public MallEventsSearchAsync(PaginatedDataLoader dataLoader) {
        mDataLoader = dataLoader;
        mManager = new MallEventsManager("MallEvents");
    }

    @Override
    protected Cursor doInBackground(String... params) {
        Cursor cursor = null;
        mMallId = params[0];
        String searchStr = params[1];
        // The page stays a string and is later compared to "1" as text, so a value such as "01" is
        // treated as a later page.
        mPageNumber = params[2];

        try {
            if (isCancelled())  {
                mSuccess=false;
                return cursor;
            }
            String jsonResponse = mManager.getSearchedEvents(mMallId, searchStr, mPageNumber);
            if (isCancelled()) {
                mSuccess=false;
                return cursor;
            }
            JSONArray jsonArray = new JSONArray(jsonResponse);

            // Every page clears the table first, so after page 3 the table holds only page 3's
            // rows and the cursor covers that page alone.
            mManager.clearTable();
            if (isCancelled()) {
                mSuccess=false;
                return cursor;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = (JSONObject) jsonArray.get(i);
                mManager.insertRow(row);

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
        // Traced: page "1" that succeeds calls setFirstPageData, page "3" that succeeds calls
        // setNextPageData, page "1" that fails calls onNoData, and page "3" that fails calls
        // onNoMoreData.
        if (mSuccess)
            if(mPageNumber.equals("1")) {
                mDataLoader.setFirstPageData(cursor);
            }
            else {
                mDataLoader.setNextPageData(cursor);
            }
        else{
            if(mPageNumber.equals("1")) {
                mDataLoader.onNoData();
            }
            else{
                mDataLoader.onNoMoreData();
            }
        }
    }
}
