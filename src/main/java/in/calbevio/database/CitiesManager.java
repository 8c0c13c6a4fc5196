/*
 * Keeps the list of cities from the API in the fixed "Cities" table. getData returns the raw
 * response, and saveToDb feeds each element of the parsed array through insertRow. The two
 * getCursor overloads read either every city or a single row by its rowid.
 */
package in.calbevio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitiesManager extends Manager {
    /**
     * Public and non-final, so callers can read or repoint the table that every method here uses.
     */
    public String mTableName = "Cities";
    private final DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance();
    private final SQLiteDatabase mSqLiteDatabase = mDatabaseHelper.getSqliteDatabase();

    public String getData() throws IOException {
        String url = "http://api.retail-directory.example/api/v1/cities?";
        return mApiClient.executeHttpGet(url);
    }
    public void insertRow(JSONObject row) throws JSONException {
        ContentValues values = new ContentValues();
        // The JSON key "id" becomes city_id and "name" becomes city_name; a missing key throws
        // before the insert.
        values.put("city_id", row.getString("id"));
        values.put("city_name", row.getString("name"));

        mSqLiteDatabase.insert(mTableName, null, values);
    }

    /**
     * An exception partway through leaves the cities before it inserted; callers wanting a fresh
     * list call clearTable first.
     */
    public void saveToDb(JSONArray cities) throws JSONException {
        for (int i = 0; i < cities.length(); i++) {
            JSONObject row = (JSONObject) cities.get(i);
            insertRow(row);
        }
    }
    public Cursor getCursor(){
        String query = "Select rowid _id, * from " + mTableName;
        return mSqLiteDatabase.rawQuery(query, null);
    }
    /**
     * Takes a rowid, which the first getCursor exposes as _id, so an id picked from that list
     * fetches the same city.
     */
    public Cursor getCursor(String rowId)
    {
        String query = "Select rowid _id , * from " + mTableName + " Where rowid = ?";
        return mSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(rowId)});

    }
    public void clearTable(){
        mSqLiteDatabase.delete(mTableName, null, null);
    }
}
