/*
 * Fetches one page of a city's malls in the background and delivers it to a paginated loader.
 * doInBackground reads the city id and page number into fields, then fetches and parses the page,
 * saves it and returns a cursor over the city's malls. onPostExecute uses the page number again.
 * Page "1" goes to setFirstPageData or onNoData, and any other page goes to setNextPageData or
 * onNoMoreData, depending on the success flag.
 */
package in.calbevio.async;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.MallsManager;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.ApiClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class MallsAsync extends AsyncTask<String, Void, Cursor> {

    private PaginatedDataLoader mDataLoader;
    private MallsManager mManager;
    private boolean mSuccess = true;
    private ApiClient mApiClient;
    private String mCityId, mPageNumber;

    public MallsAsync(PaginatedDataLoader dataLoader) {
        mDataLoader = dataLoader;
        mManager = new MallsManager("Malls");
    }

    @Override
    protected Cursor doInBackground(String... params) {
        Cursor cursor = null;
        // params[1] is the page and params[0] the city; both stay in fields so onPostExecute can
        // read them.
        mPageNumber = params[1];
        mCityId = params[0];
        try {
            String response = mManager.getMalls(mCityId, mPageNumber);
            JSONArray jsonArray = new JSONArray(response);
            // Only page "1" clears the city's rows, and only after parsing. Later pages are saved
            // without clearing.
            if (mPageNumber.equals("1")) {
                mManager.clearTable(mCityId);
            }
            mManager.saveToDb(jsonArray);
            // The cursor is queried by city and not by page, so it is not limited to the page just
            // saved.
            cursor = mManager.getCursor(mCityId);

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
        }else{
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
