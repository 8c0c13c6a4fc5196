/*
 * Fetches mall lists and mall search results from the server as raw response strings, stores
 * parsed mall objects as rows in the table named at construction, and reads them back as cursors
 * for list views. The caller parses a response and passes the array to saveToDb, which inserts
 * each object through insertRow. The getCursor methods then query those stored rows.
 */
package in.calbevio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallsManager extends Manager implements Tables.Malls{

    /**
     * Field initializers run after the Manager constructor, so mApiClient is already set when this
     * database handle is fetched.
     */
    private final DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance();
    private final SQLiteDatabase mSqLiteDatabase = mDatabaseHelper.getSqliteDatabase();

    /**
     * Interpolated into every SQL string, so the same class works on whichever table the caller
     * names.
     */
    private String mTableName;

    public MallsManager(String tableName){
        mTableName = tableName;
    }

    //Method to get the malls from the server
    public String getMalls(String cityId, String pageNumber) throws IOException {
        return mApiClient.executeHttpGet("http://api.mallguide.example/api/v1/malls?city_id=" + cityId + "&page=" + pageNumber);
    }

    //Method to get the search Results from the server
    public String getMallSearchResults(String searchTerm) throws IOException
    {
        return mApiClient.executeHttpGet("http://api.mallguide.example/api/v1/malls?search=" + searchTerm);
    }

    //Method to save malls to the sql lite database
    public void saveToDb(JSONArray jsonArray) throws JSONException
    {
        // No transaction is opened here, so a JSONException on element 3 leaves elements 0 to 2
        // already stored; a non-object element throws ClassCastException.
        for(int i=0;i<jsonArray.length();i++)
        {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            insertRow(jsonObject);
        }
    }

    //Method to insert rows to the SQL LIte database
    public void insertRow(JSONObject jsonObject) throws JSONException {
        // Every field is read with getString, so a missing key throws before the insert and
        // nothing is written for this mall; counts and coordinates are all stored as text.
        ContentValues values = new ContentValues();

        //inserting columns into the table
        values.put("city_id",jsonObject.getString("city_id"));
        values.put("city",jsonObject.getString("city"));
        values.put("id",jsonObject.getString("id"));
        values.put("name",jsonObject.getString("name"));
        values.put("no_of_floor", jsonObject.getString("no_of_floor"));
        values.put("latitude",jsonObject.getString("latitude"));
        values.put("longitude",jsonObject.getString("longitude"));
        jsonObject.getString("location");
        values.put("location",jsonObject.getString("location"));
        values.put("logo",jsonObject.getString("logo"));
        values.put("store_count",jsonObject.getString("store_count"));
        values.put("offer_count",jsonObject.getString("offer_count"));
        values.put("event_count",jsonObject.getString("event_count"));
        values.put("category_count",jsonObject.getString("category_count"));

        //inserting the values into the table
        mSqLiteDatabase.insert(mTableName,null,values);
    }

    //Method to get the cursor of to display the list view of malls
    public Cursor getCursor( )  {
        // Aliasing rowid as _id gives the column CursorAdapter requires; the caller must close the
        // returned cursor.
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName,null);
    }

    public Cursor getCursor( String cityId)  {
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName + " where city_id = ?",new String[]{cityId});
    }

    //Method to get the cursor of one mall by its id
    public Cursor getMallCursor(String mallId) {
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName + " where id = ?", new String[]{mallId});
    }

    //Method to get the cursor of malls according to mall name
    public Cursor getCursorByMallName(String mallName)
    {
        // The term is wrapped in % on both sides, so "ph" matches a name containing it anywhere,
        // and SQLite LIKE ignores ASCII case by default.
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName +" where " +
                "name like ?",new String[]{"%"+mallName+"%"});
    }

    //Method to clear the table if required
    public void clearTable() {
        mSqLiteDatabase.delete(mTableName,null,null);
    }

    public void clearTable(String cityId) {
        // Removes only that city's rows, so one city can be refreshed without touching the others.
        mSqLiteDatabase.execSQL("delete from " + mTableName + " where city_id = ?", new Object[]{cityId});
    }

    //Method to get the name of the mall from the id
    public String getMallName(String mallId)
    {
        // Stays null when no row has the id, so callers get null rather than an exception.
        String mallName = null;
        Cursor cursor = mSqLiteDatabase.rawQuery("select name"
                + " from " + mTableName
                + " where id = ?", new String[]{mallId});

        // If several rows share the id, only the first row's name is returned.
        if (cursor.moveToFirst()) {
            mallName = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return mallName;
    }

}
