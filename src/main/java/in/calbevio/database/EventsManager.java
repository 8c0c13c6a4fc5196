/*
 * Fetches events from the remote API and caches them in a SQLite table named by the caller.
 * getData requests one page for a city and getSearchResults requests matches for a search string;
 * both return the raw response. insertRow writes one parsed event, and saveToDb writes a whole
 * array with the same mapping. The cursor methods read back all rows, rows for one city, or one
 * row by rowid, and clearTable empties the table. The database handle comes from the shared
 * DatabaseHelper singleton.
 */
package in.calbevio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsManager extends Manager{
    /**
     * Set once by the constructor and used by every query, insert and delete here; it is public,
     * so a change by a caller redirects them all.
     */
    public String mTableName;
    private final DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance();
    private final SQLiteDatabase mSqLiteDatabase = mDatabaseHelper.getSqliteDatabase();

    public EventsManager(String tableName) {
        mTableName = tableName;
    }

    /**
     * Uri.Builder encodes cityId and the page as query parameters, so characters such as spaces or
     * '&' cannot break the URL.
     */
    public String getData(String cityId, String pageNo) throws IOException {
        // For cityId "5" and pageNo "2" the query part is city_id=5&page=2.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .authority("api.retail-directory.example")
                .path("api/v1/events")
                .appendQueryParameter("city_id", cityId)
                .appendQueryParameter("page", pageNo);
        String url = builder.build().toString();

        return mApiClient.executeHttpGet(url);
    }

    public String getSearchResults(String searchStr) throws IOException {
        // Here the search text is joined to the URL as given, not passed through Uri.Builder as in
        // getData.
        String url = "http://api.retail-directory.example/api/v1/events?search=" + searchStr;
        return mApiClient.executeHttpGet(url);
    }

    /**
     * event_time is filled from the JSON end_time, so it always equals end_time. Every key is read
     * before the insert, so a missing key throws JSONException and no partial row is written.
     */
    public void insertRow(JSONObject row) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("id", row.getString("id"));
        values.put("name", row.getString("name"));
        values.put("description", row.getString("description"));
        values.put("start_date", row.getString("start_date"));
        values.put("end_date", row.getString("end_date"));
        values.put("mall_id", row.getString("mall_id"));
        values.put("mall_name", row.getString("mall_name"));
        values.put("start_time", row.getString("start_time"));
        values.put("end_time", row.getString("end_time"));
        values.put("event_time", row.getString("end_time"));
        values.put("photo", row.getString("photo"));
        values.put("phone", row.getString("phone"));
        values.put("mobile", row.getString("mobile"));

        mSqLiteDatabase.insert(mTableName,null,values);
    }

    /**
     * Same field mapping as insertRow. An exception at element i leaves elements 0 to i-1 in the
     * table.
     */
    public void saveToDb(JSONArray events) throws JSONException {
        for(int i = 0; i < events.length(); i++){
            JSONObject row = (JSONObject) events.get(i);
            ContentValues values = new ContentValues();
            values.put("id", row.getString("id"));
            values.put("name", row.getString("name"));
            values.put("description", row.getString("description"));
            values.put("start_date", row.getString("start_date"));
            values.put("end_date", row.getString("end_date"));
            values.put("mall_id", row.getString("mall_id"));
            values.put("mall_name", row.getString("mall_name"));
            values.put("start_time", row.getString("start_time"));
            values.put("end_time", row.getString("end_time"));
            values.put("event_time", row.getString("end_time"));
            values.put("photo", row.getString("photo"));
            values.put("phone", row.getString("phone"));
            values.put("mobile", row.getString("mobile"));
            mSqLiteDatabase.insert(mTableName,null,values);
        }
    }

    public Cursor getCursor(){
        String query = "Select rowid _id, * from " + mTableName;
        return mSqLiteDatabase.rawQuery(query, null);
    }

    public Cursor getCursor(String cityId)
    {
        // Filters on city_id with a bound parameter; rows are returned in table order.
        String query = "Select rowid _id, * from " + mTableName + " where city_id=?";
        return mSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(cityId)});
    }
    public Cursor getCursorByRowId(String rowId)
    {
        // rowid matches the _id exposed by getCursor, so an _id from a list row selects that row
        // again.
        String query = "Select rowid _id , * from " + mTableName + " Where rowid = ?";
        return mSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(rowId)});
    }

    /**
     * Removes every row, whatever its city.
     */
    public void clearTable(){
        mSqLiteDatabase.delete(mTableName, null, null);
    }
}
