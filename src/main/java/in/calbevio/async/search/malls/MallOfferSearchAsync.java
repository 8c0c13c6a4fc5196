/*
 * Searches offers for one mall page by page in the background and delivers the outcome to a
 * PaginatedDataLoader. The flow is fetch, parse, clear the "MallOffersSearchResults" table and
 * insert each row, with cancellation checks between the steps. The cursor it returns is filtered
 * to the requested mall id. mPageNumber is written in doInBackground and read in onPostExecute to
 * tell the first page from later ones.
 */
package in.calbevio.async.search.malls;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.Mall.MallOffersManager;
import in.calbevio.interfaces.PaginatedDataLoader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallOfferSearchAsync extends AsyncTask<String,Void,Cursor> {
    private MallOffersManager mManager;
    /**
     * Boxed Boolean, auto-unboxed in the if test; it is initialised to true, so unboxing never
     * sees null.
     */
    private Boolean mSuccess=true;
    private String mPageNumber;
    private PaginatedDataLoader mPaginatedDataLoader;

    public MallOfferSearchAsync(PaginatedDataLoader paginatedDataLoader) {
        mPaginatedDataLoader = paginatedDataLoader;
        mManager = new MallOffersManager("MallOffersSearchResults");
    }
    @Override
    protected Cursor doInBackground(String... params) {
        Cursor cursor = null;
        String mallId = params[0];
        String searchStr = params[1];
        mPageNumber = params[2];

        try {
            if (isCancelled())  {
                mSuccess=false;
                return cursor;
            }
            // params hold mall id, search text and page number in that order; the page is passed
            // to the server unchanged.
            String jsonResponse = mManager.getSearchedOffers(mallId, searchStr, mPageNumber);
            if (isCancelled()) {
                mSuccess=false;
                return cursor;
            }
            JSONArray jsonArray = new JSONArray(jsonResponse);

            // Clearing happens after a successful parse, so a JSONException keeps the previous
            // results in the table.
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
            // Unlike the other searches, which read the whole table, this cursor comes from
            // getMallOffersCursor filtered by the mall id passed in params[0].
            cursor = mManager.getMallOffersCursor(mallId);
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

        // A successful page "1" replaces the list, and later pages are appended. On failure, page
        // "1" means no results and any other page means the end of the list.
        if (mSuccess)
            if(mPageNumber.equals("1"))
                mPaginatedDataLoader.setFirstPageData(cursor);
            else
                mPaginatedDataLoader.setNextPageData(cursor);
        else{
            if(mPageNumber.equals("1"))
                mPaginatedDataLoader.onNoData();
            else
                mPaginatedDataLoader.onNoMoreData();
        }
    }
}
