/*
 * Loads one page of a mall's offers in the background, saves it under that mall id in a local
 * table and delivers a cursor selected by the same id to a PaginatedDataLoader. The page number
 * read in doInBackground decides two things in onPostExecute. On success it picks setFirstPageData
 * or setNextPageData, and on failure it picks onNoData or onNoMoreData.
 */
package in.calbevio.async.Mall;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.Mall.MallOffersManager;
import in.calbevio.interfaces.PaginatedDataLoader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class MallOffersAsync extends AsyncTask<String,Void,Cursor> {
    private PaginatedDataLoader mPaginatedDataLoader;
    private boolean mSuccess=true;
    private MallOffersManager mManager;
    private String mMallId,mPageNumber;

    public MallOffersAsync(PaginatedDataLoader paginatedDataLoader) {
        mPaginatedDataLoader=paginatedDataLoader;
        mManager= new MallOffersManager("MallOffers");
    }

    @Override
    protected Cursor doInBackground(String... strings) {
        Cursor c=null;
        mMallId=strings[0];
        // Expects the mall id and then the page number. Fewer than two arguments throws on the
        // worker thread.
        mPageNumber=strings[1];
        try {
            String res=mManager.getMallOffers(mMallId,mPageNumber);
            JSONArray json=new JSONArray(res);
            // Only page "1" empties the table, and only after the JSON array is built, so later
            // pages are saved without clearing and a bad response keeps the old rows.
            if(mPageNumber.equals("1")){
                mManager.clearTable();
            }
            mManager.saveToDb(mMallId,json);
            c=mManager.getMallOffersCursor(mMallId);
        } catch (IOException e) {
            mSuccess=false;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            mSuccess=false;
        }
        return c;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        super.onPostExecute(cursor);
        if(mSuccess) {
            if(mPageNumber.equals("1")){
                mPaginatedDataLoader.setFirstPageData(cursor);
            }else {
                mPaginatedDataLoader.setNextPageData(cursor);
            }
        } else {
            // Example: an IOException on page "1" gives onNoData, while the same failure on page
            // "2" gives onNoMoreData.
            if(mPageNumber.equals("1")){
                mPaginatedDataLoader.onNoData();
            }else {
                mPaginatedDataLoader.onNoMoreData();
            }
        }
    }
}
