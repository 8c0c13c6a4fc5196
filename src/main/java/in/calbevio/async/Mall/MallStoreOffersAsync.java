/*
 * Fetches one page of offers for a single store inside a mall, caches it together with the mall
 * and store ids and names, and returns a cursor selected by mall and store id to a
 * PaginatedDataLoader. The arguments arrive as five positional strings. The page number among them
 * drives both the clearing of the cache and the choice of callback in onPostExecute, which runs on
 * the UI thread after doInBackground.
 */
package in.calbevio.async.Mall;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.Mall.MallStoreOffersManager;
import in.calbevio.interfaces.PaginatedDataLoader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class MallStoreOffersAsync extends AsyncTask<String,Void,Cursor> {

    private PaginatedDataLoader mPaginatedDataLoader;
    private MallStoreOffersManager mManager;
    private boolean mSuccess=true;
    private String mMallId,mMallName,mStoreId,mStoreName,mPageNumber;

    public MallStoreOffersAsync(PaginatedDataLoader paginatedDataLoader) {
        mPaginatedDataLoader=paginatedDataLoader;
        mManager=new MallStoreOffersManager("MallStoreOffers");
    }

    @Override
    protected Cursor doInBackground(String... strings) {
        Cursor c=null;
        // Order is mall id, mall name, store id, store name, page number. The names are only saved
        // and never sent with the request, and fewer than five arguments throws on the worker
        // thread.
        mMallId=strings[0];
        mMallName=strings[1];
        mStoreId=strings[2];
        mStoreName=strings[3];
        mPageNumber=strings[4];
        try {
            String res=mManager.getStoreOffers(mMallId,mStoreId,mPageNumber);
            JSONArray json=new JSONArray(res);
            // clearTable takes no ids, so the reset on page "1" is not narrowed to this mall or
            // store. The cursor is narrowed afterwards by getCursor.
            if(mPageNumber.equals("1")){
                mManager.clearTable();
            }
            mManager.saveToDb(mMallId,mMallName,mStoreId,mStoreName,json);
            c=mManager.getCursor(mMallId,mStoreId);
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
            // Example: a JSONException on page "1" gives onNoData, while on page "3" it gives
            // onNoMoreData.
            if(mPageNumber.equals("1")){
                mPaginatedDataLoader.onNoData();
            }else {
                mPaginatedDataLoader.onNoMoreData();
            }
        }
    }
}
