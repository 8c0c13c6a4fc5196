/*
 * Fetches one page of a city's events in the background and hands the result to a paginated
 * loader. doInBackground takes the city id and the page number, saves the parsed array and returns
 * a cursor over the events table. onPostExecute uses the same page number to route the result:
 * success goes to first-page or next-page data, and failure goes to onNoData or onNoMoreData.
 */
package in.calbevio.async;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.EventsManager;
import in.calbevio.interfaces.PaginatedDataLoader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class EventsAsync extends AsyncTask<String, Void, Cursor> {

    private PaginatedDataLoader mDataLoader;
    private EventsManager mManager;
    private String mPageNumber;
    private boolean mSuccess = true;

    public EventsAsync(PaginatedDataLoader dataLoader) {
        mDataLoader = dataLoader;
        mManager = new EventsManager("Events");
    }

    @Override
    protected Cursor doInBackground(String... params) {
        Cursor cursor = null;
        String cityId = params[0];
        // Kept in a field because onPostExecute branches on it. The page is compared as the string
        // "1", so "01" counts as a later page.
        mPageNumber = params[1];
        try {
            String response = mManager.getData(cityId, mPageNumber);
            JSONArray jsonArray = new JSONArray(response);
            // Only the first page empties the table, and only after the response has parsed, so
            // later pages add to the earlier ones.
            if (mPageNumber.equals("1")) {
                mManager.clearTable();
            }
            mManager.saveToDb(jsonArray);
            cursor = mManager.getCursor();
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
            if (mPageNumber.equals("1")) {
                mDataLoader.setFirstPageData(cursor);
            } else {
                mDataLoader.setNextPageData(cursor);
            }
        } else {
            if (mPageNumber.equals("1")) {
                mDataLoader.onNoData();
            } else {
                mDataLoader.onNoMoreData();
            }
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
