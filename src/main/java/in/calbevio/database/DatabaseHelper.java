/*
 * Gives the whole app one SQLiteOpenHelper for "mallapp.db" and one lazily opened writable
 * database that every manager shares. onCreate builds 24 tables in one pass. Some are written
 * inline here and some come from schema constants in Tables. Many are pairs of a main table and a
 * search-results table with the same columns, so a manager can be pointed at either one by name.
 * When the stored version is 1, onUpgrade drops the tables listed in deleteTables and calls
 * onCreate again to rebuild the schema.
 */
package in.calbevio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.calbevio.CalbeVioApplication;

public class DatabaseHelper extends SQLiteOpenHelper  {
    /**
     * When this number is greater than the version stored in the file, SQLiteOpenHelper calls
     * onUpgrade with the old value on the next open; at 2, a version-1 database is rebuilt.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "mallapp.db";
    /**
     * Created when the class is first loaded, using the application context, so
     * CalbeVioApplication.getAppContext must already return a context before any manager touches
     * DatabaseHelper.
     */
    private static DatabaseHelper mDatabaseHelper = new DatabaseHelper(CalbeVioApplication.getAppContext());
    private SQLiteDatabase mSqliteDatabase;
    /**
     * Private, so getInstance is the only way to reach the helper and every caller shares the same
     * open database.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DatabaseHelper getInstance(){
        return mDatabaseHelper;
    }
    /**
     * The first call opens the database, which triggers onCreate for a new file or onUpgrade for
     * an older version. Later calls return the cached handle.
     */
    public SQLiteDatabase getSqliteDatabase(){
        if(mSqliteDatabase == null){
            mSqliteDatabase = getWritableDatabase();
        }
        return mSqliteDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // unique (id) makes a second insert with the same mall id fail; SQLiteDatabase.insert then
        // returns -1 instead of adding a duplicate.
        String stmt1 = "Create table  Malls(city_id text not null, city text not null, id text not null, name text not null, " +
                "no_of_floor text not null, latitude text not null, longitude text not null, location text not null , logo text not null, " +  "store_count text not null, offer_count text not null, event_count text not null, category_count text not null, unique (id ))";
        // Same columns as Malls, so search results can be handled by the same code as the main
        // list.
        String stmt2 = "Create table  mallSearchResults(city_id text not null, city text not null, id text not null, name text not null, " +
                "no_of_floor text not null, latitude text not null, longitude text not null, location text not null , logo text not null, " +  "store_count text not null, offer_count text not null, event_count text not null, category_count text not null, unique (id ))";
        // These schemas come from Tables constants, while the rest are written inline below.
        String stmt3 = Tables.Events.SCHEMA_EVENTS;
        String stmt4 = Tables.Events.SCHEMA_EVENTS_SEARCH_RESULTS;
        String stmt5 = Tables.MallEvents.SCHEMA_MALL_EVENTS;
        String stmt6 = Tables.MallEvents.SCHEMA_MALL_EVENTS_SEARCH_RESULTS;
        String stmt7 = Tables.Offers.SCHEMA_OFFERS;
        String stmt8 = Tables.Offers.SCHEMA_OFFERS_SEARCH_RESULT;
        String stmt9 = Tables.StoreOffers.SCHEMA_STORE_OFFERS;
        String stmt10 = Tables.StoreOffers.SCHEMA_STORE_OFFERS_SEARCH_RESULTS;
        String stmt11 = Tables.MallOffers.SCHEMA_MALL_OFFERS;
        String stmt12 = Tables.MallOffers.SCHEMA_MALL_OFFERS_SEARCH_RESULTS;
        String stmt13 = Tables.MallStoresOffers.SCHEMA_MALL_STORES_OFFERS;
        String stmt14 = Tables.MallStoreOffers.SCHEMA_MALL_STORE_OFFERS;
        // city_id and city_name may be null, which lets category rows be stored without a city.
        String stmt15 =  "Create table  Categories(city_id text  , city_name text  , category_id text not null, category_name text not null, " +
                "logo text )";
        String stmt16 = "Create table  CategoriesSearchResult(city_id text  , city_name text  , category_id text not null, category_name text not null, " +
                "logo text )";
        // Mall categories are keyed by mall_id, which must be present.
        String stmt17 = "Create table  MallsCategories(mall_id text not null, category_id text not null, category_name text not null, " +
                "logo text )";
        String stmt18 = "Create table  MallsCategoriesSearchResult(mall_id text not null, category_id text not null, category_name text not null, " +
                "logo text )";
        // id is nullable here, while the names, coordinates, floor and logo are required; a store
        // row missing any of those fails its insert.
        String stmt19 = "Create table  StoresByCategory(city_id text  , city_name text  , category_id text not null, mall_id text not null, " +
                "mall_name text not null, mall_location text not null, id text , name text not null, " +
                "description text  null, latitude text not null, longitude text not null, email text  null, " +
                "floor_no text not null, phone text  null, mobile text  null, logo text not null )";
        // Stores, MallStoresSearchResults and StoresSearchResults share one column layout, so a
        // StoresManager works on whichever name it is given.
        String stmt20 = "Create table  Stores(mall_id text not null, mall_name text not null, mall_location text not null, id text , name text not null, " +
                "description text  null, latitude text not null, longitude text not null, email text  null, " +
                "floor_no text not null, phone text  null, mobile text  null, logo text not null )";
        String stmt21 = "Create table  MallStoresSearchResults(mall_id text not null, mall_name text not null, mall_location text not null, id text , name text not null, " +
                "description text  null, latitude text not null, longitude text not null, email text  null, " +
                "floor_no text not null, phone text  null, mobile text  null, logo text not null )";
        String stmt22 = "Create table  StoresSearchResults(mall_id text not null, mall_name text not null, mall_location text not null, id text , name text not null, " +
                "description text  null, latitude text not null, longitude text not null, email text  null, " +
                "floor_no text not null, phone text  null, mobile text  null, logo text not null )";
        // Same layout as Stores plus a required category_id.
        String stmt23 = "Create table  MallStoresByCategory(mall_id text not null, mall_name text not null, mall_location text not null, " +
                "category_id text not null, id text , name text not null, description text  null, latitude text not null, " +
                "longitude text not null, email text  null, floor_no text not null, phone text  null, mobile text  null, logo text not null )";
        String stmt24 = Tables.Cities.SCHEMA_CITIES;


        // SQLiteOpenHelper runs onCreate inside a transaction, so if any statement throws, all
        // tables are rolled back and onCreate runs again on the next open.
        db.execSQL(stmt1);
        db.execSQL(stmt2);
        db.execSQL(stmt3);
        db.execSQL(stmt4);
        db.execSQL(stmt5);
        db.execSQL(stmt6);
        db.execSQL(stmt7);
        db.execSQL(stmt8);
        db.execSQL(stmt9);
        db.execSQL(stmt10);
        db.execSQL(stmt11);
        db.execSQL(stmt12);
        db.execSQL(stmt13);
        db.execSQL(stmt14);
        db.execSQL(stmt15);
        db.execSQL(stmt16);
        db.execSQL(stmt17);
        db.execSQL(stmt18);
        db.execSQL(stmt19);
        db.execSQL(stmt20);
        db.execSQL(stmt21);
        db.execSQL(stmt22);
        db.execSQL(stmt23);
        db.execSQL(stmt24);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an old version of 1 is handled: all the cached tables are dropped and rebuilt, and
        // their cached rows are lost. Any other old version leaves the database unchanged.
        switch (oldVersion){
            case 1:
                deleteTables(db);
                onCreate(db);
                break;
            default:
                break;
        }
    }

    /**
     * IF EXISTS lets each statement succeed even when a table was never created in the old
     * version.
     */
    private void deleteTables(SQLiteDatabase db){

        String stmt1 = "DROP TABLE IF EXISTS Malls";
        String stmt2 = "DROP TABLE IF EXISTS mallSearchResults";
        String stmt3 = "DROP TABLE IF EXISTS Events";
        String stmt4 = "DROP TABLE IF EXISTS EventSearchResults";
        String stmt5 = "DROP TABLE IF EXISTS MallEvents";
        String stmt6 = "DROP TABLE IF EXISTS MallEventsSearchResults";
        String stmt7 = "DROP TABLE IF EXISTS Offers";
        String stmt8 = "DROP TABLE IF EXISTS OffersSearchResults";
        String stmt9 = "DROP TABLE IF EXISTS StoreOffers";
        String stmt10 = "DROP TABLE IF EXISTS StoreOffersSearchResults";
        String stmt11 = "DROP TABLE IF EXISTS MallOffers";
        String stmt12 = "DROP TABLE IF EXISTS MallOffersSearchResults";
        String stmt13 ="DROP TABLE IF EXISTS MallStoresOffers";
        String stmt14 = "DROP TABLE IF EXISTS MallStoreOffers";
        String stmt15 =  "DROP TABLE IF EXISTS Categories";
        String stmt16 = "DROP TABLE IF EXISTS CategoriesSearchResult";
        String stmt17 = "DROP TABLE IF EXISTS MallsCategories";
        String stmt18 = "DROP TABLE IF EXISTS MallsCategoriesSearchResult";
        String stmt19 = "DROP TABLE IF EXISTS StoresByCategory";
        String stmt20 = "DROP TABLE IF EXISTS Stores";
        String stmt21 = "DROP TABLE IF EXISTS MallStoresSearchResults";
        String stmt22 = "DROP TABLE IF EXISTS StoresSearchResults";
        String stmt23 = "DROP TABLE IF EXISTS MallStoresByCategory";

        db.execSQL(stmt1);
        db.execSQL(stmt2);
        db.execSQL(stmt3);
        db.execSQL(stmt4);
        db.execSQL(stmt5);
        db.execSQL(stmt6);
        db.execSQL(stmt7);
        db.execSQL(stmt8);
        db.execSQL(stmt9);
        db.execSQL(stmt10);
        db.execSQL(stmt11);
        db.execSQL(stmt12);
        db.execSQL(stmt13);
        db.execSQL(stmt14);
        db.execSQL(stmt15);
        db.execSQL(stmt16);
        db.execSQL(stmt17);
        db.execSQL(stmt18);
        db.execSQL(stmt19);
        db.execSQL(stmt20);
        db.execSQL(stmt21);
        db.execSQL(stmt22);
        db.execSQL(stmt23);
    }
}
