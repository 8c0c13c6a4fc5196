/*
 * Fetches the stores of one category in one city and saves each store under the city and category
 * ids the caller passes in. It then reads those rows back filtered by category, optionally by city
 * as well. The table name is a fixed constant.
 */
package in.calbevio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresByCategoryManager extends Manager{

    private final DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance();
    private final SQLiteDatabase mSqLiteDatabase = mDatabaseHelper.getSqliteDatabase();

    public static final String mTableName = "StoresByCategory";

    public String getStoresByCategory(String cityId, String categoryId) throws IOException {

        // The category goes in the path and the city in the query string.
        return mApiClient.executeHttpGet("http://api.mallguide.example/api/v1/categories/" + categoryId + "/stores?city_id="+cityId);
    }

    public void saveToDb(String cityId, String categoryId, JSONArray jsonArrayData) throws JSONException {
        // Each row is inserted as soon as it is built, so a failure partway leaves the earlier
        // rows stored.
        for (int i=0;i<jsonArrayData.length();i++){
            JSONObject jsonObject = (JSONObject) jsonArrayData.get(i);

            ContentValues values = new ContentValues();

            // city_id and category_id come from the arguments, not the JSON, so rows can be
            // filtered by the request that fetched them.
            values.put("city_id", cityId);
            values.put("category_id", categoryId);
            values.put("mall_id", jsonObject.getString("mall_id"));
            values.put("mall_name", jsonObject.getString("mall_name"));
            values.put("mall_location", jsonObject.getString("mall_location"));
            values.put("id", jsonObject.getString("id"));
            values.put("name", jsonObject.getString("name"));
            // description, email, phone and mobile use optString, which gives an empty string when
            // the key is absent; the other keys throw JSONException.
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

    /**
     * Ignores city and returns the category's rows from every saved city.
     */
    public Cursor getCursor( String categoryId ) {
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName
                + " where category_id = ?", new String[]{categoryId});
    }

    public Cursor getCursor( String cityId, String categoryId ) {
        // Arguments are bound in placeholder order: categoryId first, then cityId.
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName
                + " where category_id = ?"
                + " and city_id= ?", new String[]{categoryId, cityId});
    }

    public void clearTable(String categoryId) {
        // Deletes the category's rows across all cities.
        mSqLiteDatabase.execSQL("delete from " + mTableName + " where category_id = ?", new Object[]{categoryId});
    }
}
