/*
 * Fetches a mall's categories over HTTP as raw response text and caches them in a SQLite table
 * whose name is passed to the constructor. Callers fetch with getCategories or
 * getSearchedMallCategory, parse the text into a JSONArray themselves, and hand it with the mall
 * id to saveToDb; getCursor reads the cache back. saveToDb only inserts and never deletes, so a
 * refresh goes through clearCategories for that mall first. The database handle comes from the
 * DatabaseHelper singleton, which the other mall managers also use.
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

/**
 * Unlike the managers that extend Manager, this class builds and holds its own ApiClient.
 */
public class MallCategoriesManager {
    private final DatabaseHelper mDatabaseHelper;
	private final SQLiteDatabase mSqLiteDatabase;
    private String mTableName;
    private ApiClient mApiClient;

    public MallCategoriesManager(String tableName) {
        this.mDatabaseHelper = DatabaseHelper.getInstance();
        this.mSqLiteDatabase = this.mDatabaseHelper.getSqliteDatabase();
        this.mTableName = tableName;
        this.mApiClient = new ApiClient();
    }
	
    public String getCategories(final String mall_id) throws IOException {
    	// The mall id is appended as given, so mall "7" produces the path /malls/7//categories?.
    	String url = "http://api.mallguide.example/api/v1/malls/" + mall_id + "//categories?";

        return mApiClient.executeHttpGet(url);
    }



	/**
	 * The search text comes URL-encoded from the caller, so spaces or '&' in a category name cannot
	 * break the query string.
	 */
	public String getSearchedMallCategory(final String mall_id, final String cat_name) throws IOException {
    	String url = "http://api.mallguide.example/api/v1/malls/" + mall_id + "/categories?search=" + cat_name;

        return mApiClient.executeHttpGet(url);
    }

	/**
	 * category_id and name are read with getString, which throws JSONException when either is
	 * missing; the loop then stops with the earlier rows already inserted. A missing logo becomes
	 * an empty string through optString.
	 */
	public void saveToDb(String mall_id, JSONArray array) throws JSONException {

        for (int i = 0; i < array.length(); ++i) {
            // The cast throws ClassCastException if an array element is not a JSON object.
            JSONObject temp = (JSONObject) array.get(i);
            ContentValues row = new ContentValues();
            row.put("mall_id", mall_id);
            row.put("category_id", temp.getString("category_id"));
            row.put("category_name", temp.getString("name"));
            row.put("logo", temp.optString("logo"));
            mSqLiteDatabase.insert(this.mTableName, null, row);
        }
    }

    /**
     * Performs the same column mapping as one pass of saveToDb's loop, for a single category
     * object.
     */
    public void insertRow(String mall_id, JSONObject temp) throws JSONException {

        ContentValues row = new ContentValues();
        row.put("mall_id", mall_id);
        row.put("category_id", temp.getString("category_id"));
        row.put("category_name", temp.getString("name"));
        row.put("logo", temp.optString("logo"));
        mSqLiteDatabase.insert(this.mTableName, null, row);
    }


    public Cursor getCursor() {
    	// rowid is aliased as _id because Android's CursorAdapter needs a column with that name.
    	return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + this.mTableName, null);
    }

    public Cursor getCursor(String mall_id) {
    	// The mall id is bound as a parameter, and rows come back sorted alphabetically by
    	// category_name.
    	String query = "Select rowid _id, * from " + this.mTableName + " where mall_id = ? order by category_name";
        return mSqLiteDatabase.rawQuery(query, new String[] {String.valueOf(mall_id)});
    }


    public void clearTable() {
        // A null where clause removes every row, for all malls at once.
        mSqLiteDatabase.delete(this.mTableName, null, null);
    }
    
    public void clearCategories(String mall_id){
    	String query = "delete from " + this.mTableName + " where mall_id = ?";

        mSqLiteDatabase.execSQL(query, new Object[] {mall_id});
    }
}
