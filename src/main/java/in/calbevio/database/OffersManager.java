/*
 * Fetches offer pages and offer searches from the server and stores each offer across two
 * caller-named tables: one row per offer, plus one row per participating store in the store offers
 * table, linked by offer_id. saveToDb tags each offer with the city before insertRow splits it.
 * The cursor methods read either table back, and the clear methods empty them wholesale or per
 * city.
 */
package in.calbevio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersManager extends Manager{

    private final DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance();
    private final SQLiteDatabase mSqLiteDatabase = mDatabaseHelper.getSqliteDatabase();

    private String mOffersTable;

    private String mStoreOffersTable;

    public OffersManager(String offersTable, String storeOffersTable){
        mOffersTable = offersTable;
        mStoreOffersTable = storeOffersTable;
    }

    public String getOffers(String cityId, String pageNumber) throws IOException {
        return mApiClient.executeHttpGet("http://api.mallguide.example/api/v1/offers?city_id=" + cityId + "&page=" + pageNumber);
    }

    public String getSearchedOffers(String searchTerm, String pageNumber) throws IOException {
        return mApiClient.executeHttpGet("http://api.mallguide.example/api/v1/offers?search=" + searchTerm + "&page=" + pageNumber);
    }

    public void saveToDb(String cityId, JSONArray jsonArray) throws JSONException
    {
        for(int i=0;i<jsonArray.length();i++)
        {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            // JSONObject.put returns the same object, so the city id is written into the array
            // element itself, replacing any city_id it had, and then read back by insertRow.
            insertRow(jsonObject.put("city_id", cityId));
        }
    }

    public void insertRow(JSONObject jsonObject) throws JSONException {
        ContentValues offerValues = new ContentValues();

//        columns for the offers table
        offerValues.put("city_id",jsonObject.optString("city_id", null));
        // The null fallback on city_id lets insertRow accept objects without a city, storing NULL;
        // every other field uses getString and throws JSONException when absent.
        offerValues.put("id",jsonObject.getString("id"));
        offerValues.put("name",jsonObject.getString("name"));
        offerValues.put("description",jsonObject.getString("description"));
        offerValues.put("start_date",jsonObject.getString("start_date"));
        offerValues.put("end_date",jsonObject.getString("end_date"));
        offerValues.put("image",jsonObject.getString("image"));
        offerValues.put("coupon_code", jsonObject.getString("coupon_code"));

        // Read before the offer insert, so a missing stores array throws before any row is written
        // for this offer.
        JSONArray storesJsonArray = jsonObject.getJSONArray("stores");

        // Stored as text of the array length: an offer listing 3 stores gets "3".
        offerValues.put("store_count", ""+storesJsonArray.length());

        // The offer row goes in first, so if a later store object fails to parse, the offer row
        // and the earlier store rows remain.
        mSqLiteDatabase.insert(mOffersTable,null,offerValues);

//        columns for the store offers table

        for(int j = 0;j<storesJsonArray.length();j++)
        {
            // Each store row copies the parent's city_id and its id as offer_id, which
            // getStoreOffersCursor(offerId) filters on.
            JSONObject storeJsonObject = (JSONObject) storesJsonArray.get(j);
            ContentValues storeOfferValues = new ContentValues();

            storeOfferValues.put("city_id", jsonObject.optString("city_id", null));
            storeOfferValues.put("offer_id", jsonObject.getString("id"));

            storeOfferValues.put("id", storeJsonObject.getString("id"));
            storeOfferValues.put("name", storeJsonObject.getString("name"));
            storeOfferValues.put("latitude", storeJsonObject.getString("latitude"));
            storeOfferValues.put("longitude", storeJsonObject.getString("longitude"));
            storeOfferValues.put("floor_no", storeJsonObject.getString("floor_no"));
            storeOfferValues.put("mall_name",storeJsonObject.getString("mall_name"));
            storeOfferValues.put("mall_location",storeJsonObject.getString("mall_location"));
            storeOfferValues.put("logo", storeJsonObject.getString("logo"));

            mSqLiteDatabase.insert(mStoreOffersTable,null,storeOfferValues);

        }

    }

    public Cursor getOffersCursor()  {
        // rowid is aliased as _id for CursorAdapter; the caller closes the cursor.
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mOffersTable,null);
    }

    public Cursor getOffersCursor(String cityId)  {
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mOffersTable + " where city_id= ?",new String[]{cityId});
    }

    /**
     * Matches on rowid, the value the other queries expose as _id, so an _id taken from a list
     * cursor selects that offer.
     */
    public Cursor getOfferCursorByRowId(String rowId){
        return mSqLiteDatabase.rawQuery("Select rowid _id , * from " + mOffersTable + " Where rowid = ?",new String[]{rowId});
    }

    public Cursor getStoreOffersCursor() {
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mStoreOffersTable,null);
    }

    public Cursor getStoreOffersCursor(String offerId) {
        return mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mStoreOffersTable + " where "
                + "offer_id = ?", new String[]{offerId});
    }

    public void clearTable()
    {
        // Empties both tables, offers first.
        mSqLiteDatabase.delete(mOffersTable,null,null);
        clearStoreOffersTable();
    }

    public void clearTable(String cityId) {
        // Deletes only offers rows for the city; matching store offer rows are removed by
        // clearStoreOffersTable(cityId).
        mSqLiteDatabase.delete(mOffersTable,"city_id =? ",new String[]{cityId});
    }

    public void clearStoreOffersTable()
    {
        mSqLiteDatabase.delete(mStoreOffersTable,null,null);
    }

    public void clearStoreOffersTable(String cityId) {
        mSqLiteDatabase.delete(mStoreOffersTable,"city_id =? ",new String[]{cityId});
    }

}
