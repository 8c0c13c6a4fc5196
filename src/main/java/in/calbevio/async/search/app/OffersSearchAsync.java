/*
 * Searches offers in the background for a term and page number, reloads a results table from the
 * returned array and passes a cursor from getOffersCursor to a PaginatedDataLoader. The manager is
 * given two table names, one for offers and one for store offers. doInBackground stores the page
 * number, and onPostExecute reads it again. Page "1" maps to setFirstPageData or onNoData, and any
 * other page maps to setNextPageData or onNoMoreData.
 */
package in.calbevio.async.search.app;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.OffersManager;
import in.calbevio.interfaces.PaginatedDataLoader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersSearchAsync extends AsyncTask<String,Void,Cursor> {
    private OffersManager mManager;
    private Boolean mSuccess=true;
    private String mPageNumber;
    private PaginatedDataLoader mPaginatedDataLoader;

    public OffersSearchAsync(PaginatedDataLoader paginatedDataLoader) {
        mPaginatedDataLoader=paginatedDataLoader;
        mManager=new OffersManager("OffersSearchResults","StoreOffersSearchResults");
    }

    @Override
    protected Cursor doInBackground(String... strings) {
        Cursor c=null;
        String searchTerm;
        searchTerm=strings[0];
        // Expects the term and then the page number. Page "1" is matched as exact text, so "01" is
        // treated as a later page.
        mPageNumber=strings[1];
        try {
            if(isCancelled()){
                mSuccess=false;
                return c;
            }
            String res=mManager.getSearchedOffers(searchTerm,mPageNumber);
            if(isCancelled()){
                mSuccess=false;
                return c;
            }
            JSONArray json=new JSONArray(res);
            // Runs for every page number, not only page "1", and only after the response parses.
            mManager.clearTable();
            if(isCancelled()){
                mSuccess=false;
                return c;
            }
            for(int i=0;i<json.length();i++){
                JSONObject jsonObject=(JSONObject)json.get(i);
                mManager.insertRow(jsonObject);
                if(isCancelled()){
                    mSuccess=false;
                    return c;
                }
            }
            if(isCancelled()){
                mSuccess=false;
                return c;
            }
            c=mManager.getOffersCursor();
        } catch (IOException e) {
            mSuccess=false;
            e.printStackTrace();
        } catch (JSONException e) {
            mSuccess=false;
            e.printStackTrace();
        }
        return c;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        super.onPostExecute(cursor);
        // A cancelled task never reaches this method, so mSuccess is false here only after an
        // IOException or JSONException.
        if(mSuccess){
            if(mPageNumber.equals("1")) {
                mPaginatedDataLoader.setFirstPageData(cursor);
            }else {
                mPaginatedDataLoader.setNextPageData(cursor);
            }
        }else{
            // Example: a JSONException on page "1" gives onNoData, while on page "4" it gives
            // onNoMoreData.
            if(mPageNumber.equals("1")) {
                mPaginatedDataLoader.onNoData();
            }else {
                mPaginatedDataLoader.onNoMoreData();
            }
        }
    }
}
