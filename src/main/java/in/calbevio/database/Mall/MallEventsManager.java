/*
 * Fetches a mall's events page by page over HTTP and caches parsed event objects in a SQLite table
 * named by the constructor. The HTTP calls use mApiClient, which this class does not declare and
 * so takes from Manager. Callers parse the returned text into a JSONArray and pass it to saveToDb.
 * They then read the cache through one of three cursors: all events, one mall's events, or a
 * single row found by rowid. The two clearTable overloads empty the whole table or a single mall's
 * rows.
 */
package in.calbevio.database.Mall;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.calbevio.database.DatabaseHelper;
import in.calbevio.database.Manager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallEventsManager extends Manager {
    private final DatabaseHelper mDatabaseHelper;
    private final SQLiteDatabase mSqLiteDatabase;
    public String mTableName;

    public MallEventsManager(String tableName) {
        this.mDatabaseHelper = DatabaseHelper.getInstance();
        this.mSqLiteDatabase = this.mDatabaseHelper.getSqliteDatabase();
        this.mTableName = tableName;
    }

    /**
     * The page number is appended as given, so mall "7" and page "2" give /malls/7/events?page=2.
     */
    public String getData(String mall_id, String page_number) throws IOException {
        // Perform the api call
        String url = "http://api.mallguide.example/api/v1/malls/" + mall_id + "/events?page=" + page_number;

        return mApiClient.executeHttpGet(url);
    }

    /**
     * The search text comes URL-encoded from the caller, so spaces or '&' cannot break the query
     * string.
     */
    public String getSearchedEvents(String mall_id, String searched_str, String pageNo) throws IOException {

        String url = "http://api.mallguide.example/api/v1/malls/" + mall_id + "/events?search=" + searched_str + "&page=" + pageNo;

        return mApiClient.executeHttpGet(url);
    }

    /**
     * Every column uses getString, so any missing field throws JSONException and leaves the
     * earlier rows inserted. mall_id is read from each event object rather than from a parameter,
     * which lets one array carry events from several malls.
     */
    public void saveToDb(JSONArray array) throws JSONException {

        for (int i = 0; i < array.length(); ++i) {
            // The cast throws ClassCastException if an element is not a JSON object.
            JSONObject temp = (JSONObject) array.get(i);
            ContentValues row = new ContentValues();
            row.put("mall_id", temp.getString("mall_id"));
            row.put("mall_name", temp.getString("mall_name"));
            row.put("id", temp.getString("id"));
            row.put("name", temp.getString("name"));
            row.put("description", temp.getString("description"));
            row.put("start_date", temp.getString("start_date"));
            row.put("end_date", temp.getString("end_date"));
            row.put("start_time", temp.getString("start_time"));
            row.put("end_time", temp.getString("end_time"));
            row.put("event_time", temp.getString("event_time"));
            row.put("photo", temp.getString("photo"));
            row.put("phone", temp.getString("phone"));
            row.put("mobile", temp.getString("mobile"));
            mSqLiteDatabase.insert(this.mTableName, null, row);
        }

    }

    /**
     * Uses the same thirteen-column mapping as saveToDb, for one event object.
     */
    public void insertRow(JSONObject temp) throws JSONException {

        ContentValues row = new ContentValues();

        row.put("mall_id", temp.getString("mall_id"));
        row.put("mall_name", temp.getString("mall_name"));
        row.put("id", temp.getString("id"));
        row.put("name", temp.getString("name"));
        row.put("description", temp.getString("description"));
        row.put("start_date", temp.getString("start_date"));
        row.put("end_date", temp.getString("end_date"));
        row.put("start_time", temp.getString("start_time"));
        row.put("end_time", temp.getString("end_time"));
        row.put("event_time", temp.getString("event_time"));
        row.put("photo", temp.getString("photo"));
        row.put("phone", temp.getString("phone"));
        row.put("mobile", temp.getString("mobile"));
        mSqLiteDatabase.insert(this.mTableName, null, row);
    }

    public Cursor getCursor() {
        String query = "Select rowid _id, * from " + this.mTableName;
        return mSqLiteDatabase.rawQuery(query, null);
    }

    public Cursor getCursor(String mall_id) {
        // With no order by clause, rows come back in whatever order SQLite returns them.
        String query = "Select rowid _id , * from " + this.mTableName + " Where mall_id = ?";
        return mSqLiteDatabase.rawQuery(query, new String[] {String.valueOf(mall_id)});
    }
    
    /**
     * row_id is meant to be the _id value from one of the cursors above. String.valueOf turns a
     * null into the text "null", which matches no rowid, so the cursor comes back empty instead of
     * throwing.
     */
    public Cursor getDetailCursor(String row_id) {
        String query = "Select rowid _id , * from " + this.mTableName + " Where rowid = ?";
        return mSqLiteDatabase.rawQuery(query, new String[] {String.valueOf(row_id)});
    }
    
    public void clearTable() {
        mSqLiteDatabase.delete(this.mTableName, null, null);
    }
    
    /**
     * Deletes only the given mall's events, unlike the overload above, which empties the table for
     * every mall.
     */
    public void clearTable(String mall_id){

    	String query = "delete from " + this.mTableName + " where mall_id = ?";

        mSqLiteDatabase.execSQL(query, new Object[] {mall_id});
    }

}
