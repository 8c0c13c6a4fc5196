/*
 * Fetches the stores of a mall floor, mall-scoped store searches and global store searches from
 * the server, saves store objects as rows in the table named at construction, and reads them back
 * by mall and floor. clearFloor removes the rows for one mall and floor, the same pair getStores
 * fetches. getFloorCursor, getCursor and getStoreCursor then query by mall_id and floor_no.
 */
package in.calbevio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.calbevio.network.ApiClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresManager extends Manager implements Tables.Stores{

    private final DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance();
    private final SQLiteDatabase mSqLiteDatabase = mDatabaseHelper.getSqliteDatabase();

    /**
     * Public and set in the constructor; interpolated into every SQL string.
     */
    public String mTableName;

    //Constructor
    public StoresManager(String tableName){

        mApiClient = new ApiClient();
        mTableName = tableName;
    }

    //Method to get stores from the server
    public String getStores(String mallId, String floorNumber) throws IOException {
        // mallId goes into the path and floorNumber into the query string, both as given.
        return mApiClient.executeHttpGet("http://api.mallguide.example/api/v1/malls/"+mallId+"/stores?floor_no=" + floorNumber);
    }

    //Method to get search results for the stores of a mall
    public String getSearchedMallStores(String mallId, String searchTerm) throws IOException
    {
        return mApiClient.executeHttpGet("http://api.mallguide.example/api/v1/malls/"+mallId+"//stores?search=" + searchTerm);
    }

    //Method to get search results for all stores
    public String getSearchedStores(String storeName)throws IOException
    {
        return mApiClient.executeHttpGet("http://api.mallguide.example/api/v1/stores?search=" + storeName);
    }

    public void saveToDb(String mallId, JSONArray jsonArray) throws JSONException {
        // mall_id, mall_name and mall_location are read from each store object itself.
        for (int i=0; i<jsonArray.length();i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            ContentValues values = new ContentValues();

            // Optional fields use optString and get an empty string when absent; the rest throw
            // JSONException, which stops the loop with earlier rows already inserted.
            values.put("mall_id", jsonObject.getString("mall_id"));
            values.put("mall_name",jsonObject.getString("mall_name"));
            values.put("mall_location",jsonObject.getString("mall_location"));
            values.put("id", jsonObject.getString("id"));
            values.put("name", jsonObject.getString("name"));
            values.put("description", jsonObject.optString("description"));
            values.put("latitude", jsonObject.getString("latitude"));
            values.put("longitude", jsonObject.getString("longitude"));
            values.put("email", jsonObject.optString("email"));
            values.put("floor_no", jsonObject.getString("floor_no"));
            values.put("phone", jsonObject.optString("phone"));
            values.put("mobile", jsonObject.optString("mobile"));
            values.put("logo", jsonObject.getString("logo"));

            mSqLiteDatabase.insert(mTableName, null, values);
        }
    }

    public void insertRow(JSONObject jsonObject) throws JSONException {
        // Writes a single store using the same columns and missing-key rules as saveToDb.
        ContentValues values = new ContentValues();

            values.put("mall_id", jsonObject.getString("mall_id"));
            values.put("mall_name",jsonObject.getString("mall_name"));
            values.put("mall_location",jsonObject.getString("mall_location"));
            values.put("id", jsonObject.getString("id"));
            values.put("name", jsonObject.getString("name"));
            values.put("description", jsonObject.optString("description"));
            values.put("latitude", jsonObject.getString("latitude"));
            values.put("longitude", jsonObject.getString("longitude"));
            values.put("email", jsonObject.optString("email"));
            values.put("floor_no", jsonObject.getString("floor_no"));
            values.put("phone", jsonObject.optString("phone"));
            values.put("mobile", jsonObject.optString("mobile"));
            values.put("logo", jsonObject.getString("logo"));

            mSqLiteDatabase.insert(mTableName, null, values);
    }

    public Cursor getCursor()  {
        // rowid is aliased as _id for CursorAdapter; the caller owns the returned cursor.
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName,null);
    }

    //Method to get the cursor with Stores table
    public Cursor getCursor(String mallId, String storeName, String floorNumber)  {
        // storeName gets only a trailing %, so this is a prefix match: "Ze" finds "Zenith" but not
        // "Blaze".
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName
                +" where mall_id = ? and floor_no = ?"
                +" and name like ?",new String[]{mallId, floorNumber, storeName+"%"});
    }

    //To get the store based on the store Id
    public Cursor getStoreCursor( String mallId, String storeId, String floorNumber ) {
        // Parameters arrive as mallId, storeId, floorNumber but are bound in placeholder order:
        // mallId, floorNumber, storeId.
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName
                + " where mall_id = ?"
                + " and floor_no = ?"
                + " and id = ?", new String[]{mallId, floorNumber, storeId});
    }

    public Cursor getFloorCursor( String mallId, String floorNumber ) {
        // Returns every stored store for the mall floor, with no name filter.
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName
                + " where mall_id = ?"
                + " and floor_no = ?", new String[]{mallId, floorNumber});
    }

    //To clear the table if required
    public void clearTable() {
        mSqLiteDatabase.delete(mTableName,null,null);
    }

    public void clearFloor(String mallId, String floorNumber) {
        // Both values are bound, so clearing floor 2 of one mall leaves that mall's other floors
        // and every other mall intact.
        mSqLiteDatabase.execSQL("delete from " + mTableName +
                " where mall_id = ? and floor_no = ?", new Object[]{mallId, floorNumber});
    }


}
