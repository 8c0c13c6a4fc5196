/*
 * Fetches the offers of one store within a mall over HTTP and caches them in a SQLite table named
 * by the constructor. The caller supplies the mall and store identity, because each row is tagged
 * with the mall_id, mall_name, store_id and store_name passed to saveToDb, and only the offer's
 * own fields come from the JSON. The three getCursor overloads read back one offer, all offers of
 * a store, or a single row by rowid. The HTTP call uses mApiClient, which this class takes from
 * Manager.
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

    public class MallStoreOffersManager extends Manager{
        private final DatabaseHelper mDatabaseHelper;
        private final SQLiteDatabase mSqLiteDatabase;
        private String mTableName;

        public MallStoreOffersManager(String tableName) {
            this.mDatabaseHelper = DatabaseHelper.getInstance();
            this.mSqLiteDatabase = this.mDatabaseHelper.getSqliteDatabase();
            this.mTableName = tableName;
        }

        /**
         * For mall "7", store "12" and page "1" this builds /malls/7/stores/12/offers?page=1.
         */
        public String getStoreOffers(String mall_id, String store_id,
                                     String pageNo) throws IOException {
            // Perform the api call
            String url = "http://api.mallguide.example/api/v1/malls/" + mall_id + "/stores/" + store_id + "/offers?page=" + pageNo;
            return mApiClient.executeHttpGet(url);
        }

        /**
         * Every element is tagged with the same four caller-supplied identity values. If the
         * identity is wrong here, the filtered cursors below will not find those rows.
         */
        public void saveToDb(String mall_id, String mall_name, String store_id,
                             String store_name, JSONArray array) throws JSONException {

            for (int i = 0; i < array.length(); ++i) {
                JSONObject temp = (JSONObject) array.get(i);
                insertRow(mall_id, mall_name, store_id, store_name, temp);
            }
        }

        public void insertRow(String mall_id, String mall_name, String store_id,
                              String store_name, JSONObject temp) throws JSONException {

            // The offer fields are read with getString, so a missing id, name, description,
            // coupon_code, date or image throws JSONException and nothing is inserted for that
            // offer.
            ContentValues row = new ContentValues();
            row.put("mall_id", mall_id);
            row.put("mall_name", mall_name);
            row.put("store_id", store_id);
            row.put("store_name", store_name);
            row.put("id", temp.getString("id"));
            row.put("name", temp.getString("name"));
            row.put("description", temp.getString("description"));
            row.put("coupon_code", temp.getString("coupon_code"));
            row.put("start_date", temp.getString("start_date"));
            row.put("end_date", temp.getString("end_date"));
            row.put("image", temp.getString("image"));

            mSqLiteDatabase.insert(this.mTableName, null, row);
        }

        /**
         * offer_id is matched against the id column, which holds the API's offer id and not the
         * table's rowid.
         */
        public Cursor getCursor(String mall_id, String store_id, String offer_id) {


            String query = "Select rowid _id, * from " + this.mTableName
                    + "  where mall_id = ?" +
                    " and store_id = ?" +
                    " and id = ?";

            return mSqLiteDatabase.rawQuery(query, new String[] {String.valueOf(mall_id), String.valueOf(store_id), String.valueOf(offer_id)});
        }

        /**
         * Returns all cached offers for one store of one mall, in the order SQLite returns them.
         */
        public Cursor getCursor(String mall_id, String store_id) {


            String query = "Select rowid _id, * from " + this.mTableName
                    + "  where mall_id = ?" +
                    " and store_id = ?";

            return mSqLiteDatabase.rawQuery(query, new String[] {String.valueOf(mall_id), String.valueOf(store_id)});
        }

        /**
         * This looks a row up by the rowid exposed as _id. A null argument becomes the text "null"
         * and matches nothing.
         */
        public Cursor getCursor(String row_id) {

            String query = "Select rowid _id , * from " + this.mTableName + " Where rowid = ?";
            return mSqLiteDatabase.rawQuery(query, new String[] {String.valueOf(row_id)});
        }

        public void clearTable() {
            // Deletes every cached offer for every store and mall.
            mSqLiteDatabase.delete(this.mTableName, null, null);
        }
    }
