/*
 * Searches malls by term in the background, rebuilds the local mallSearchResults table from the
 * returned array and hands a cursor over it to a DataLoader. Cancellation is polled between fetch,
 * parse, clear and each insert, so work ends early, and AsyncTask then skips onPostExecute.
 * Failures are split by the manager's response code into no data (204) and a general error.
 */
package in.calbevio.async.search.app;

import android.database.Cursor;
import android.os.AsyncTask;

import in.calbevio.database.MallsManager;
import in.calbevio.interfaces.DataLoader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallSearchAsync extends AsyncTask<String,Void,Cursor> {

    private MallsManager mManager;
    private Boolean mSuccess=true;
    private DataLoader mDataLoader;

    public MallSearchAsync(DataLoader dataLoader) {
        mManager=new MallsManager("mallSearchResults");
        mDataLoader=dataLoader;
    }

    @Override
    protected Cursor doInBackground(String... strings) {
        Cursor c=null;
        String searchTerm;
        // Only the first argument is used, as the search term.
        searchTerm = strings[0];
        try {
            if(isCancelled()){
                mSuccess=false;
                return c;
            }
            String res=mManager.getMallSearchResults(searchTerm);
            if(isCancelled()){
                mSuccess=false;
                return c;
            }
            JSONArray json=new JSONArray(res);
            // Clearing follows a successful parse, so old results stay if the fetch or parse
            // fails.
            mManager.clearTable();
            if(isCancelled()){
                mSuccess=false;
                return c;
            }
            for(int i=0;i<json.length();i++){
                JSONObject jsonObject=(JSONObject)json.get(i);
                // A cancel between inserts leaves only the rows inserted so far in the table.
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
            mDataLoader.setFirstPageData(cursor);
        }else{
            // Example: code 204 gives onNoData and code 500 gives somethingWentWrong, both after a
            // catch block has set mSuccess false.
            if(mManager.getResponseCode()==204) {
                mDataLoader.onNoData();
            }else {
                mDataLoader.somethingWentWrong();
            }
        }
    }
}
