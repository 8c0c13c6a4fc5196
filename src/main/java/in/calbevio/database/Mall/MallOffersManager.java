/*
 * Fetches a mall's offers over HTTP, either paged or filtered by a search term, and caches each
 * offer as one flat row that merges offer fields with the fields of its first store. The HTTP
 * calls use mApiClient, which this class does not declare and so takes from Manager. Callers parse
 * the response into a JSONArray for saveToDb, which sends each element through insertRow. They
 * then read rows back per mall or by rowid. clearTable deletes every cached offer at once.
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

public class MallOffersManager extends Manager {
    private final DatabaseHelper mDatabaseHelper;
	private final SQLiteDatabase mSqLiteDatabase;
    private String mTableName;


    public MallOffersManager(String tableName) {
        this.mDatabaseHelper = DatabaseHelper.getInstance();
        this.mSqLiteDatabase = this.mDatabaseHelper.getSqliteDatabase();
        this.mTableName = tableName;

    }
	
    public String getMallOffers(String mall_id, String pageNo) throws IOException {
        // Perform the api call
    	String url = "http://api.mallguide.example/api/v1/malls/" + mall_id + "/offers?page=" + pageNo;

        return mApiClient.executeHttpGet(url);
    }

	
	/**
	 * The search text comes URL-encoded from the caller. The page number is appended as given.
	 */
	public String getSearchedOffers(String mall_id, String search_str, String pageNo) throws IOException {
        // Perform the api call
    	String url = "http://api.mallguide.example/api/v1/malls/" + mall_id + "/offers?search=" + search_str + "&page=" + pageNo;

        return mApiClient.executeHttpGet(url);
    }


	/**
	 * Each element is stored by insertRow. The mall on each row comes from the offer's own store
	 * entry, not from the mall_id argument.
	 */
	public void saveToDb(String mall_id, JSONArray array) throws JSONException {

        for (int i = 0; i < array.length(); ++i) {
            JSONObject temp = (JSONObject) array.get(i);
            insertRow(temp);
        }
    }

    public void insertRow(JSONObject temp) throws JSONException {

        // Every offer field is read with getString, so a missing one throws JSONException before
        // anything is inserted for that offer.
        ContentValues row = new ContentValues();
        row.put("id", temp.getString("id"));
        row.put("name", temp.getString("name"));
        row.put("description", temp.getString("description"));
        row.put("coupon_code", temp.getString("coupon_code"));
        row.put("start_date", temp.getString("start_date"));
        row.put("end_date", temp.getString("end_date"));
        row.put("image", temp.getString("image"));

        // Store details come from the first entry of the offer's store array
        JSONArray store_array = temp.getJSONArray("store");
        // get(0) throws JSONException when the store array is empty. Stores after the first are
        // not saved.
        JSONObject store_object = (JSONObject) store_array.get(0);

        row.put("store_id", store_object.getString("id"));
        row.put("store_name", store_object.getString("name"));
        row.put("latitude", store_object.getString("latitude"));
        row.put("longitude", store_object.getString("longitude"));
        row.put("floor_no", store_object.getString("floor_no"));
        row.put("phone", store_object.getString("phone"));
        row.put("mobile", store_object.getString("mobile"));
        row.put("mall_id", store_object.getString("mall_id"));
        row.put("mall_name", store_object.getString("mall_name"));
        mSqLiteDatabase.insert(this.mTableName, null, row);
    }

    /**
     * The mall_id matched here is the one insertRow copied from the offer's first store.
     */
    public Cursor getMallOffersCursor(String mall_id) {
    	String query = "Select rowid _id, * from " + this.mTableName + " where mall_id = ?";
        return mSqLiteDatabase.rawQuery(query, new String[] {String.valueOf(mall_id)});
    }
	
	/**
	 * row_id is the _id value from getMallOffersCursor. A null becomes the text "null" and matches
	 * no row.
	 */
	public Cursor getMallOffer(String row_id) {
        String query = "Select rowid _id , * from " + this.mTableName + " Where rowid = ?";
        return mSqLiteDatabase.rawQuery(query, new String[] {String.valueOf(row_id)});
    }
	
    public void clearTable() {
        // No where clause is given, so offers for all malls are removed together.
        mSqLiteDatabase.delete(this.mTableName, null, null);
    }
}
