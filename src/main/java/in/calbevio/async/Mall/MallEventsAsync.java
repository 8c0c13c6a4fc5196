/*
 * Fetches one page of mall events off the UI thread, stores it in a local table and passes a
 * cursor over that table to a PaginatedDataLoader. Callers pass the mall id and then the page
 * number to execute. doInBackground records the page number and a success flag in fields, and
 * onPostExecute later reads them on the UI thread to pick one of four callbacks.
 */
package in.calbevio.async.Mall;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.Mall.MallEventsManager;
import in.calbevio.interfaces.PaginatedDataLoader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class MallEventsAsync extends AsyncTask<String,Void,Cursor> {
    private PaginatedDataLoader mDataLoader;
    private boolean mSuccess=true;
    private MallEventsManager mManager;
    private String mMallId,mPageNumber;

    public MallEventsAsync(PaginatedDataLoader dataLoader) {
        this.mDataLoader=dataLoader;
        mManager = new MallEventsManager("MallEvents");
    }

    @Override
    protected Cursor doInBackground(String... strings) {
        Cursor c=null;
        // Expects at least two arguments. Page numbers are compared as text, so "01" counts as a
        // later page, not the first.
        mMallId=strings[0];
        mPageNumber=strings[1];
        try {
            String res=mManager.getData(mMallId,mPageNumber);
            JSONArray json=new JSONArray(res);
            // The table is cleared only after the response parses, so a failed fetch or malformed
            // JSON leaves earlier rows in place.
            if(mPageNumber.equals("1")){
                mManager.clearTable();
            }
            mManager.saveToDb(json);
            c=mManager.getCursor();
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
        // mSuccess starts true and only the two catch blocks set it false. Example: an IOException
        // on page "2" leads to onNoMoreData.
        if(mSuccess) {
            if(mPageNumber.equals("1")){
                mDataLoader.setFirstPageData(cursor);
            }else {
                mDataLoader.setNextPageData(cursor);
            }
        } else {
            if(mPageNumber.equals("1")){
                mDataLoader.onNoData();
            }else {
                mDataLoader.onNoMoreData();
            }
        }
    }
}
