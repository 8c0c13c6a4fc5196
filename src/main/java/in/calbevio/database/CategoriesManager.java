/*
 * Fetches category lists from the remote API and stores them in a SQLite table that the caller
 * names. getData fetches a city's categories and getSearchedCategory fetches matches for a search
 * string; both return the raw response text. saveToDb writes a parsed array tagged with a city id,
 * and insertRow writes one untagged row. The getCursor and clearTable overloads read or empty
 * either the whole table or one city's rows. All methods share the database opened by the
 * DatabaseHelper singleton.
 */
package in.calbevio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesManager extends Manager  {
    /**
     * Both fields are set at construction, so creating a manager opens the writable database and
     * runs onCreate or onUpgrade if needed.
     */
    private final DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance();
    private final SQLiteDatabase mSqLiteDatabase = mDatabaseHelper.getSqliteDatabase();
    /**
     * Any table with category_id, category_name and logo columns fits, such as Categories or
     * CategoriesSearchResult; saveToDb also needs city_id.
     */
    private String mTableName;

    public CategoriesManager(String tableName) {
        mTableName =tableName;
    }

    public String getData(String cityId) throws IOException {
        String url = "http://api.retail-directory.example/api/v1/categories?city_id=" + cityId;
        return mApiClient.executeHttpGet(url);
    }

    public String getSearchedCategory(String searchStr) throws IOException {
        String url = "http://api.retail-directory.example/api/v1/categories?search=" + searchStr;
        return mApiClient.executeHttpGet(url);
    }

    /**
     * The JSON key "name" is stored as category_name. A row without category_id, name or logo
     * throws JSONException, and rows inserted before it stay in the table.
     */
    public void saveToDb(String cityId, JSONArray categories) throws JSONException{
        for (int i = 0; i < categories.length(); i++) {
            JSONObject row = (JSONObject) categories.get(i);
            ContentValues values = new ContentValues();
            values.put("city_id", cityId);
            values.put("category_id", row.getString("category_id"));
            values.put("category_name", row.getString("name"));
            values.put("logo", row.getString("logo"));

            mSqLiteDatabase.insert(mTableName, null, values);
        }
    }

    /**
     * No city_id is written, so the column is left null; the Categories tables declare city_id
     * without not null, so this insert is accepted there.
     */
    public void insertRow(JSONObject row) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("category_id", row.getString("category_id"));
        values.put("category_name", row.getString("name"));
        values.put("logo", row.getString("logo"));

        mSqLiteDatabase.insert(mTableName,null,values);
    }

    public Cursor getCursor(){
        // rowid is aliased as _id because Android's CursorAdapter requires an _id column.
        String query = "Select rowid _id, * from " + mTableName;
        return mSqLiteDatabase.rawQuery(query, null);
    }
    public Cursor getCursor(String cityId)
    {
        // Only rows of the given city, sorted by category_name; cityId is bound as a parameter.
        String query = "Select rowid _id, * from " + mTableName + " where city_id = ? order by category_name";
        return mSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(cityId)});
    }
    public void clearTable(){
        mSqLiteDatabase.delete(mTableName, null, null);
    }
    public void clearTable(String cityId){
        // Deletes only the given city's rows, leaving other cities' categories cached.
        mSqLiteDatabase.delete(mTableName, "city_id=?", new String[]{cityId});
    }
}
