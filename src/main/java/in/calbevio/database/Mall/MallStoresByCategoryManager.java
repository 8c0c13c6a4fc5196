/*
 * Fetches the stores of one category in a mall over HTTP and caches them in the fixed table
 * MallStoresByCategory. Callers parse the response into a JSONArray and pass it to saveToDb
 * together with the mall id and category id, which tag every row. getCursor then reads one mall
 * and category back. Because saveToDb only inserts, clearTable(mall_id, category_id) is the way to
 * replace a category's stores.
 */
package in.calbevio.database.Mall;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.calbevio.database.DatabaseHelper;
import in.calbevio.network.ApiClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallStoresByCategoryManager {
    private final DatabaseHelper mDatabaseHelper;
    private final SQLiteDatabase mSqLiteDatabase;
    private ApiClient mApiClient;
    /**
     * The table name is fixed and public, so other code can refer to the same table without
     * building a manager.
     */
    public static final String mTableName = "MallStoresByCategory";

    public MallStoresByCategoryManager() {
        this.mDatabaseHelper = DatabaseHelper.getInstance();
        this.mSqLiteDatabase = this.mDatabaseHelper.getSqliteDatabase();
        this.mApiClient = new ApiClient();
    }

    public String getStoresByCategory(String mall_id, String category_id) throws IOException {
        // For mall "7" and category "3" this builds /malls/7//categories/3?.
        String url = "http://api.mallguide.example/api/v1/malls/" + mall_id + "//categories/" + category_id + "?";

        return mApiClient.executeHttpGet(url);
    }

    /**
     * mall_id and category_id come from the caller, so a store listed under two categories gets
     * one row per category. description, email, phone and mobile become empty strings when absent;
     * every other field is required and throws JSONException.
     */
    public void saveToDb(String mall_id, String category_id, JSONArray array) throws JSONException {

        for (int i = 0; i < array.length(); ++i) {
            JSONObject temp = (JSONObject) array.get(i);
            ContentValues row = new ContentValues();
            row.put("mall_id", mall_id);
            row.put("mall_name", temp.getString("mall_name"));
            row.put("mall_location", temp.getString("mall_location"));
            row.put("category_id", category_id);
            row.put("id", temp.getString("id"));
            row.put("name", temp.getString("name"));
            row.put("description", temp.optString("description"));
            row.put("latitude", temp.getString("latitude"));
            row.put("longitude", temp.getString("longitude"));
            row.put("email", temp.optString("email"));
            row.put("floor_no", temp.getString("floor_no"));
            row.put("phone", temp.optString("phone"));
            row.put("mobile", temp.optString("mobile"));
            row.put("logo", temp.getString("logo"));


            mSqLiteDatabase.insert(mTableName, null, row);
        }
    }

    public Cursor getCursor(String mall_id, String category_id) {
        // group by name returns one row for each distinct store name, so a store saved twice for
        // the same mall and category shows up only once. SQLite takes the other columns from one
        // row of each group.
        String query = "Select rowid _id, * from " + mTableName + " where mall_id = ? and category_id = ? group by name";
        return mSqLiteDatabase.rawQuery(query, new String[] {String.valueOf(mall_id), String.valueOf(category_id)});
    }

    public void clearTable() {
        // Empties the table for every mall and category.
        mSqLiteDatabase.delete(mTableName, null, null);
    }

    /**
     * Removes only one mall's stores for one category, so calling it before saveToDb refreshes
     * that category without touching the others.
     */
    public void clearTable(String mall_id, String category_id) {

        String query = "delete from " + mTableName + " where mall_id = ? and category_id = ?";

        mSqLiteDatabase.execSQL(query, new Object[] {mall_id, category_id});
    }

}
