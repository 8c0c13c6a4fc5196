/*
 * Searches events in the background, refills a results table row by row with the returned objects
 * and passes a cursor over it to a PaginatedDataLoader as a first page. isCancelled is checked
 * before and after the request, after clearing and after each insert, so cancellation stops work
 * at the next check. On failure onPostExecute asks the manager for its response code: 204 is
 * reported as no data, and anything else as an error.
 */
package in.calbevio.async.search.app;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.EventsManager;
import in.calbevio.interfaces.PaginatedDataLoader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSearchAsync extends AsyncTask<String,Void,Cursor> {
    private EventsManager mManager;
    /**
     * Starts true. Only the catch blocks and the cancellation checks set it false.
     */
    private Boolean mSuccess=true;
    private PaginatedDataLoader mPaginatedDataLoader;

    public EventSearchAsync(PaginatedDataLoader dataLoader) {
        mManager=new EventsManager("EventSearchResults");
        mPaginatedDataLoader=dataLoader;
    }

    @Override
    protected Cursor doInBackground(String... strings) {
        Cursor c=null;
        String searchTerm;
        // Only the first argument is read, and no page number is taken, so results always go out
        // as a first page.
        searchTerm = strings[0];
        try {
            if(isCancelled()){
                mSuccess=false;
                return c;
            }
            String res=mManager.getSearchResults(searchTerm);
            if(isCancelled()){
                mSuccess=false;
                return c;
            }
            JSONArray json=new JSONArray(res);
            // Runs only once the response parses, so earlier results survive a failed fetch or bad
            // JSON.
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
            c=mManager.getCursor();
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
        if(mSuccess){
            mPaginatedDataLoader.setFirstPageData(cursor);
        }else{
            // Example: if the manager reports 204 the loader gets onNoData, and if it reports 500
            // the loader gets somethingWentWrong.
            if(mManager.getResponseCode()==204) {
                mPaginatedDataLoader.onNoData();
            }else {
                mPaginatedDataLoader.somethingWentWrong();
            }
        }
    }
}
