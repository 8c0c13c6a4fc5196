/*
 * Holds the column names, table names and CREATE TABLE statements for the app's local tables, as
 * string constants grouped into one nested type per kind of record: cities, malls, stores,
 * categories, offers and events. Each nested type names its columns, joins them into a COLUMNS
 * list in which every column has type text, and appends that list to "Create table <name>(" to
 * build its schema strings. Several tables, such as a main table and its search-results copy,
 * share one COLUMNS list and so get identical layouts. Column names are reused across types by
 * pointing at constants elsewhere in this file, so changing one shared constant renames that
 * column in every table that refers to it. Nothing here runs SQL; the strings are only built and
 * stored.
 */
package in.calbevio.database;

public class Tables {
    /**
     * Shared key column "id". Malls, Stores, Offers, Events and several other types take it as
     * their own ID, so all of those tables key their rows on a column named exactly id.
     */
    public final static String ID = "id";
    public final static String NAME = "name";

    /**
     * Two required text columns, with city_id unique. Inside this class, ID and NAME hide the
     * outer Tables.ID and Tables.NAME, and other types add city_id and city_name columns to their
     * own tables through Cities.ID and Cities.NAME.
     */
    public static class Cities {
        public static final String ID = "city_id";
        public static final String NAME = "city_name";

        public static final String TABLE_NAME = "Cities";

        /**
         * COLUMNS is not final, so SCHEMA_CITIES is not a compile-time constant. It is built once
         * from whatever COLUMNS holds when Cities is initialized, and later assignments to COLUMNS
         * leave the schema string unchanged.
         */
        public static String COLUMNS = ID + " text not null, " +
                NAME + " text not null, unique (" + ID +
                " )";

        /**
         * The extra " " puts two spaces before the table name, which SQL ignores. The result is
         * "Create table  Cities(city_id text not null, city_name text not null, unique (city_id
         * ))".
         */
        public static final String SCHEMA_CITIES = "Create table " + " " + TABLE_NAME + "(" + COLUMNS + ")";
    }

    /**
     * Fields of an interface are implicitly public, static and final, so every constant here,
     * COLUMNS included, is fixed when compiled and cannot be reassigned.
     */
    public interface Malls {

        /**
         * Uses the outer "id" and "name" rather than Cities' city_id and city_name, so a mall
         * row's own key is the id column.
         */
        public static final String ID =
                Tables.ID;
        public static final String NAME =
                Tables.NAME;

        /**
         * Same string as Cities.ID, so the Malls and Cities tables both have a column named
         * city_id.
         */
        public static final String CITY_ID = "city_id";
        public static final String CITY = "city";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String LOCATION = "location";
        /**
         * The column is named "no_of_floor", which differs from the constant's name, so queries
         * must use this constant or that exact string.
         */
        public static final String NUMBER_OF_FLOORS = "no_of_floor";
        public static final String LOGO = "logo";
        /**
         * Like every other column here, the store, offer, event and category counts are stored as
         * text, so a reader must parse them into numbers itself.
         */
        public static final String STORE_COUNT = "store_count";
        public static final String OFFER_COUNT = "offer_count";
        public static final String EVENT_COUNT = "event_count";
        public static final String CATEGORY_COUNT = "category_count";
        public static final String TABLE_MALLS = "Malls";
        public static final String TABLE_MALL_SEARCH_RESULTS = "mallSearchResults";
        /**
         * Thirteen required text columns, followed by a table-level unique constraint on id.
         * Inserting a second row whose id is already present therefore fails the unique check.
         */
        public static String COLUMNS =
                CITY_ID + " text not null, " +
                        CITY + " text not null, " +
                        ID + " text not null, " +
                        NAME + " text not null, " +
                        NUMBER_OF_FLOORS + " text not null, " +
                        LATITUDE + " text not null, " +
                        LONGITUDE + " text not null, " +
                        LOCATION + " text not null , " +
                        LOGO + " text not null, " +
                        STORE_COUNT + " text not null, " +
                        OFFER_COUNT + " text not null, " +
                        EVENT_COUNT + " text not null, " +
                        CATEGORY_COUNT + " text not null, " +
                        "unique (" + ID + " )";

        /**
         * Both tables are built from the same COLUMNS, so Malls and mallSearchResults have
         * identical columns, and each enforces uniqueness of id on its own; the same mall may have
         * one row in each.
         */
        public static final String SCHEMA_MALLS = "Create table  " + TABLE_MALLS + "(" + COLUMNS + ")";
        public static final String SCHEMA_MALL_SEARCH_RESULTS = "Create table  " + TABLE_MALL_SEARCH_RESULTS + "(" + COLUMNS + ")";
    }

    /**
     * Store rows carry the id, name and location of the mall they belong to, alongside the store's
     * own details, and three tables share this layout.
     */
    public interface Stores {
        public static final String TABLE_STORES = "Stores";
        public static final String TABLE_STORES_SEARCH_RESULTS = "StoresSearchResults";
        public static final String TABLE_MALL_STORES_SEARCH_RESULTS = "MallStoresSearchResults";
        public static final String MALL_ID = "mall_id";
        public static final String MALL_NAME = "mall_name";
        public static final String MALL_LOCATION = "mall_location";
        public static final String ID = Tables.ID;
        public static final String NAME = Tables.NAME;
        public static final String DESCRIPTION = "description";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String EMAIL = "email";
        public static final String FLOOR_NO = "floor_no";
        public static final String LOGO = "logo";
        public static final String MOBILE = "mobile";
        public static final String PHONE = "phone";
        /**
         * Unlike Malls, this list has no unique constraint, and id has no not-null, so the same
         * store may be stored many times and a row may lack an id. Description, email, phone and
         * mobile are declared null and may also be left empty. The list ends with "text not null "
         * and no trailing comma, because the schema strings append only a closing bracket.
         */
        public static String COLUMNS =
                MALL_ID + " text not null, " +
                        MALL_NAME + " text not null, " +
                        MALL_LOCATION + " text not null, " +
                        ID + " text , " +
                        NAME + " text not null, " +
                        DESCRIPTION + " text  null, " +
                        LATITUDE + " text not null, " +
                        LONGITUDE + " text not null, " +
                        EMAIL + " text  null, " +
                        FLOOR_NO + " text not null, " +
                        PHONE + " text  null, " +
                        MOBILE + " text  null, " +
                        LOGO + " text not null ";
        /**
         * All three schemas share COLUMNS, so a column added there appears in Stores,
         * StoresSearchResults and MallStoresSearchResults together.
         */
        public static final String SCHEMA_STORES = "Create table  " + TABLE_STORES + "(" + COLUMNS + ")";
        public static final String SCHEMA_STORES_SEARCH_RESULTS = "Create table  " + TABLE_STORES_SEARCH_RESULTS + "(" + COLUMNS + ")";
        public static final String SCHEMA_MALL_STORES_SEARCH_RESULTS = "Create table  " + TABLE_MALL_STORES_SEARCH_RESULTS + "(" + COLUMNS + ")";
    }

    /**
     * Declared without static, so Categories is an inner class of Tables. Its fields can still be
     * read as Tables.Categories.X without an instance, because each is a static final with a
     * constant initializer; in Java before 16, inner classes may hold no other kind of static
     * field, so new fields here must follow the same form.
     */
    public class Categories {
        public static final String CATEGORY_ID = "category_id";
        public static final String CATEGORY_NAME = "category_name";
        public static final String LOGO = "logo";
        public static final String TABLE_CATEGORIES = "Categories";
        public static final String TABLE_CATEGORIES_SEARCH_RESULT = "CategoriesSearchResult";
        /**
         * The city id and name columns are plain text with no not-null, so a category row may have
         * no city. There is no unique constraint, so the same category_id may appear in many rows.
         */
        public static final String COLUMNS =
                Cities.ID + " text  , " +
                        Cities.NAME + " text  , " +
                        CATEGORY_ID + " text not null, " +
                        CATEGORY_NAME + " text not null, " +
                        LOGO + " text ";
        /**
         * Both category tables share this column list, so their layouts always match.
         */
        public static final String SCHEMA_CATEGORIES = "Create table  " + TABLE_CATEGORIES + "(" + COLUMNS + ")";
        public static final String SCHEMA_CATEGORIES_SEARCH_RESULT = "Create table  " + TABLE_CATEGORIES_SEARCH_RESULT + "(" + COLUMNS + ")";
    }

    /**
     * Inherits CATEGORY_ID and CATEGORY_NAME from Categories, while its own COLUMNS and LOGO hide
     * the inherited ones. MallsCategories.COLUMNS therefore replaces the two city columns with
     * mall_id, but MallsCategories.SCHEMA_CATEGORIES, read through this class, still gives the
     * inherited Categories layout.
     */
    public class MallsCategories extends Categories {

        public static final String TABLE_NAME = "MallsCategories";
        public static final String MALL_ID = "mall_id";
        /**
         * Same "logo" string as Categories.LOGO, taken from Stores instead, so hiding the field
         * leaves the column name unchanged.
         */
        public static final String LOGO = Tables.Stores.LOGO;
        /**
         * Four columns: mall_id, category_id and category_name are required, logo is optional, and
         * there is no unique constraint.
         */
        public static final String COLUMNS =
                MALL_ID + " text not null, " +
                        CATEGORY_ID + " text not null, " +
                        CATEGORY_NAME + " text not null, " +
                        LOGO + " text ";
        public static final String TABLE_MALL_CATEGORIES_SEARCH_RESULT = "MallsCategoriesSearchResult";
        public static final String SCHEMA_MALL_CATEGORIES = "Create table  " + TABLE_NAME + "(" + COLUMNS + ")";
        public static final String SCHEMA_MALL_CATEGORIES_SEARCH_RESULT = "Create table  " + TABLE_MALL_CATEGORIES_SEARCH_RESULT + "(" + COLUMNS + ")";
    }

    /**
     * Stores listed under a category within a mall: the Stores layout with category_id added.
     */
    public class MallStoresByCategory {

        public static final String TABLE_NAME = "MallStoresByCategory";
        public static final String MALL_ID = "mall_id";
        public static final String MALL_NAME = "mall_name";
        public static final String MALL_LOCATION =
                Tables.Stores.MALL_LOCATION;
        /**
         * MallsCategories declares no CATEGORY_ID of its own, so this resolves to the inherited
         * Categories.CATEGORY_ID, "category_id".
         */
        public static final String CATEGORY_ID = MallsCategories.CATEGORY_ID;
        public static final String ID = Tables.ID;
        public static final String NAME = Tables.NAME;
        public static final String DESCRIPTION =
                Tables.Stores.DESCRIPTION;
        public static final String LATITUDE =
                Tables.Stores.LATITUDE;
        public static final String LONGITUDE =
                Tables.Stores.LONGITUDE;
        public static final String EMAIL =
                Tables.Stores.EMAIL;
        public static final String FLOOR_NO = "floor_no";
        public static final String LOGO = MallsCategories.LOGO;
        public static final String PHONE = Tables.Stores.PHONE;
        public static final String MOBILE = Tables.Stores.MOBILE;

        /**
         * Fourteen columns: Stores.COLUMNS in the same order, with category_id inserted after
         * mall_location. As in Stores, id may be null and nothing is unique.
         */
        public static final String COLUMNS =
                MALL_ID + " text not null, " +
                        MALL_NAME + " text not null, " +
                        MALL_LOCATION + " text not null, " +
                        CATEGORY_ID + " text not null, " +
                        ID + " text , " +
                        NAME + " text not null, " +
                        DESCRIPTION + " text  null, " +
                        LATITUDE + " text not null, " +
                        LONGITUDE + " text not null, " +
                        EMAIL + " text  null, " +
                        FLOOR_NO + " text not null, " +
                        PHONE + " text  null, " +
                        MOBILE + " text  null, " +
                        LOGO + " text not null ";
        public static final String SCHEMA = "Create table  " + TABLE_NAME + "(" + COLUMNS + ")";
    }

    public class StoresByCategory {
        public static final String TABLE_NAME = "StoresByCategory";
        public static final String CATEGORY_ID = MallsCategories.CATEGORY_ID;
        public static final String MALL_ID = "mall_id";
        public static final String MALL_NAME = "mall_name";
        public static final String MALL_LOCATION =
                Tables.Stores.MALL_LOCATION;
        /**
         * StoresByCategory declares no ID, so ID here is the enclosing Tables.ID. The store key
         * column is therefore named "id", not "store_id" as in MallOffers, and code reading this
         * table must use "id".
         */
        public static final String STORE_ID = ID;
        public static final String NAME = Tables.NAME;
        public static final String DESCRIPTION =
                Tables.Stores.DESCRIPTION;
        public static final String LATITUDE =
                Tables.Stores.LATITUDE;
        public static final String LONGITUDE =
                Tables.Stores.LONGITUDE;
        public static final String EMAIL =
                Tables.Stores.EMAIL;
        public static final String FLOOR_NO = "floor_no";
        public static final String LOGO =
                Tables.Stores.LOGO;
        public static final String PHONE =
                Tables.Stores.PHONE;
        public static final String MOBILE =
                Tables.Stores.MOBILE;

        /**
         * Sixteen columns: nullable city_id and city_name first, then category_id and the mall and
         * store details in the same order as MallStoresByCategory, with no unique constraint.
         */
        public static final String COLUMNS =
                Cities.ID + " text  , " +
                        Cities.NAME + " text  , " +
                        CATEGORY_ID + " text not null, " +
                        MALL_ID + " text not null, " +
                        MALL_NAME + " text not null, " +
                        MALL_LOCATION + " text not null, " +
                        STORE_ID + " text , " +
                        NAME + " text not null, " +
                        DESCRIPTION + " text  null, " +
                        LATITUDE + " text not null, " +
                        LONGITUDE + " text not null, " +
                        EMAIL + " text  null, " +
                        FLOOR_NO + " text not null, " +
                        PHONE + " text  null, " +
                        MOBILE + " text  null, " +
                        LOGO + " text not null ";
        public static final String SCHEMA = "Create table  " + TABLE_NAME + "(" + COLUMNS + ")";
    }

    public static class Offers {
        public static final String TABLE_OFFERS = "Offers";
        public static final String TABLE_OFFERS_SEARCH_RESULTS = "OffersSearchResults";
        public static final String ID =
                Tables.ID;
        public static final String NAME = Tables.NAME;
        public static final String DESCRIPTION = "description";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String IMAGE = "image";
        public static final String COUPON_CODE = "coupon_code";
        public static final String STORE_COUNT = "store_count";
        /**
         * Nullable city columns, then eight required offer fields, then unique (id), so one offer
         * id can occupy only one row per table. coupon_code is not null, so an offer row without a
         * code needs some non-null text there. Because COLUMNS is not final, the schema strings
         * below hold the value it had at class initialization.
         */
        public static String COLUMNS =
                Cities.ID + " text  , " +
                        Cities.NAME + " text  , " +
                        ID + " text not null, " +
                        NAME + " text not null, " +
                        DESCRIPTION + " text not null, " +
                        START_DATE + " text not null, " +
                        END_DATE + " text not null, " +
                        IMAGE + " text not null, " +
                        COUPON_CODE + " text not null, " +
                        STORE_COUNT + " text not null, " +
                        "unique (" + ID + " )";
        /**
         * Offers and OffersSearchResults share this layout, including the unique constraint on id.
         */
        public static final String SCHEMA_OFFERS = "Create table  " + TABLE_OFFERS + "(" + COLUMNS + ")";
        public static final String SCHEMA_OFFERS_SEARCH_RESULT = "Create table  " + TABLE_OFFERS_SEARCH_RESULTS + "(" + COLUMNS + ")";
    }

    /**
     * Pairs an offer_id with the details of a store and its mall, one row per store.
     */
    public static class StoreOffers {
        public static final String TABLE_STORE_OFFERS = "StoreOffers";
        public static final String TABLE_STORE_OFFERS_SEARCH_RESULTS = "StoreOffersSearchResults";
        public static final String OFFER_ID = "offer_id";
        public static final String ID = Tables.ID;
        public static final String NAME = Tables.NAME;
        public static final String LATITUDE =
                Tables.Stores.LATITUDE;
        public static final String LONGITUDE =
                Tables.Stores.LONGITUDE;
        public static final String FLOOR_NO = "floor_no";
        public static final String MALL_NAME = "mall_name";
        public static final String MALL_LOCATION =
                Tables.Stores.MALL_LOCATION;
        public static final String LOGO = Tables.Stores.LOGO;
        /**
         * The column is named "phone" (Stores.PHONE), even though the constant is PHONE_NUMBER.
         */
        public static final String PHONE_NUMBER =
                Tables.Stores.PHONE;
        /**
         * No unique constraint, so one offer_id may appear in many rows. Apart from the two city
         * columns, phone is the only column that may be null.
         */
        public static String COLUMNS =
                Cities.ID + " text  , " +
                        Cities.NAME + " text  , " +
                        OFFER_ID + " text not null, " +
                        ID + " text not null, " +
                        NAME + " text not null, " +
                        LATITUDE + " text not null, " +
                        LONGITUDE + " text not null, " +
                        FLOOR_NO + " text not null, " +
                        MALL_NAME + " text not null, " +
                        MALL_LOCATION + " text not null, " +
                        PHONE_NUMBER + " text , " +
                        LOGO + " text not null ";
        public static final String SCHEMA_STORE_OFFERS = "Create table  " + TABLE_STORE_OFFERS + "(" + COLUMNS + ")";
        public static final String SCHEMA_STORE_OFFERS_SEARCH_RESULTS = "Create table  " + TABLE_STORE_OFFERS_SEARCH_RESULTS + "(" + COLUMNS + ")";
    }

    /**
     * Inherits ID, NAME, DESCRIPTION, COUPON_CODE, START_DATE, END_DATE and IMAGE from Offers and
     * hides COLUMNS with its own list. MallOffers.SCHEMA_OFFERS, read through this class,
     * therefore still builds the Offers layout, not this one.
     */
    public static class MallOffers extends Offers {
        public static final String TABLE_MALL_OFFERS = "MallOffers";
        public static final String TABLE_MALL_OFFERS_SEARCH_RESULT = "MallOffersSearchResults";
        public static final String MALL_ID = "mall_id";
        public static final String MALL_NAME = "mall_name";
        /**
         * The store key here is "store_id", held alongside the offer's own id.
         */
        public static final String STORE_ID = "store_id";
        public static final String STORE_NAME = "store_name";
        public static final String LATITUDE =
                Tables.Stores.LATITUDE;
        public static final String LONGITUDE =
                Tables.Stores.LONGITUDE;
        public static final String FLOOR_NO = "floor_no";
        public static final String PHONE =
                Tables.Stores.PHONE;
        public static final String MOBILE =
                Tables.Stores.MOBILE;
        /**
         * Sixteen columns with no city fields, in which only phone and mobile may be null, ending
         * with unique (id). Because id is the offer's id, each offer id can occupy only one row
         * per table, and a second insert with that id fails the unique check.
         */
        public static String COLUMNS =
                MALL_ID + " text not null, " +
                        MALL_NAME + " text not null, " +
                        ID + " text not null, " +
                        NAME + " text not null, " +
                        DESCRIPTION + " text not null, " +
                        COUPON_CODE + " text not null, " +
                        START_DATE + " text not null, " +
                        END_DATE + " text not null, " +
                        IMAGE + " text not null, " +
                        STORE_ID + " text not null, " +
                        STORE_NAME + " text not null, " +
                        LATITUDE + " text not null, " +
                        LONGITUDE + " text not null, " +
                        FLOOR_NO + " text not null, " +
                        PHONE + " text , " +
                        MOBILE + " text , " +
                        "unique (" + ID + " )";
        public static final String SCHEMA_MALL_OFFERS = "Create table  " + TABLE_MALL_OFFERS + "(" + COLUMNS + ")";
        public static final String SCHEMA_MALL_OFFERS_SEARCH_RESULTS = "Create table  " + TABLE_MALL_OFFERS_SEARCH_RESULT + "(" + COLUMNS + ")";
    }

    /**
     * Inherits OFFER_ID, ID, NAME, LATITUDE, LONGITUDE, FLOOR_NO, MALL_NAME, MALL_LOCATION,
     * PHONE_NUMBER and LOGO from StoreOffers. Its COLUMNS puts mall_id where StoreOffers has the
     * two city columns and keeps the other ten in the same order, for 11 columns in all.
     */
    public static class MallStoresOffers extends StoreOffers {
        public static final String TABLE_MALL_STORES_OFFERS = "MallStoresOffers";
        public static final String MALL_ID = "mall_id";
        public static String COLUMNS =
                MALL_ID + " text not null, " +
                        OFFER_ID + " text not null, " +
                        ID + " text not null, " +
                        NAME + " text not null, " +
                        LATITUDE + " text not null, " +
                        LONGITUDE + " text not null, " +
                        FLOOR_NO + " text not null, " +
                        MALL_NAME + " text not null, " +
                        MALL_LOCATION + " text not null, " +
                        PHONE_NUMBER + " text , " +
                        LOGO + " text not null ";
        public static final String SCHEMA_MALL_STORES_OFFERS = "Create table  " + TABLE_MALL_STORES_OFFERS + "(" + COLUMNS + ")";
    }

    /**
     * Offer rows tied to one store in a mall: mall and store ids and names first, then the Offers
     * fields without the city columns or store_count. All eleven columns are required, and there
     * is no unique constraint, so one offer id may repeat across stores.
     */
    public static class MallStoreOffers extends Offers {
        public static final String TABLE_MALL_STORE_OFFERS = "MallStoreOffers";
        public static final String MALL_ID = "mall_id";
        public static final String MALL_NAME = "mall_name";
        public static final String STORE_ID = "store_id";
        public static final String STORE_NAME = "store_name";
        public static String COLUMNS =
                MALL_ID + " text not null, " +
                        MALL_NAME + " text not null, " +
                        STORE_ID + " text not null, " +
                        STORE_NAME + " text not null, " +
                        ID + " text not null, " +
                        NAME + " text not null, " +
                        DESCRIPTION + " text not null, " +
                        START_DATE + " text not null, " +
                        END_DATE + " text not null, " +
                        IMAGE + " text not null, " +
                        COUPON_CODE + " text not null ";
        public static final String SCHEMA_MALL_STORE_OFFERS = "Create table  " + TABLE_MALL_STORE_OFFERS + "(" + COLUMNS + ")";
    }

    public static class Events {
        public static final String TABLE_EVENTS = "Events";
        public static final String TABLE_EVENTS_SEARCH_RESULTS = "EventSearchResults";
        public static final String ID =
                Tables.ID;
        public static final String NAME = Tables.NAME;
        /**
         * The description and date columns reuse the Offers names, so events and offers both use
         * the columns description, start_date and end_date.
         */
        public static final String DESCRIPTION =
                Tables.Offers.DESCRIPTION;
        public static final String START_DATE =
                Tables.Offers.START_DATE;
        public static final String END_DATE =
                Tables.Offers.END_DATE;
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String EVENT_TIME = "event_time";
        public static final String PHOTO = "photo";
        public static final String PHONE =
                Tables.Stores.PHONE;
        public static final String MOBILE =
                Tables.Stores.MOBILE;
        public static final String MALL_ID = "mall_id";
        public static final String MALL_NAME = "mall_name";
        /**
         * Fifteen text columns plus unique (id). Unlike in Stores, phone and mobile are required
         * here, so an event row missing either number is rejected.
         */
        public static String COLUMNS =
                Cities.ID + " text  , " +
                        Cities.NAME + " text  , " +
                        MALL_ID + " text not null, " +
                        MALL_NAME + " text not null, " +
                        ID + " text not null, " +
                        NAME + " text not null, " +
                        DESCRIPTION + " text not null, " +
                        START_DATE + " text not null, " +
                        END_DATE + " text not null, " +
                        START_TIME + " text not null, " +
                        END_TIME + " text not null, " +
                        EVENT_TIME + " text not null, " +
                        PHOTO + " text not null, " +
                        PHONE + " text not null, " +
                        MOBILE + " text not null, " +
                        "unique (" + ID + " )";
        /**
         * Events and EventSearchResults share this layout, including the unique constraint on id.
         */
        public static final String SCHEMA_EVENTS = "Create table  " + TABLE_EVENTS + "(" + COLUMNS + ")";
        public static final String SCHEMA_EVENTS_SEARCH_RESULTS = "Create table  " + TABLE_EVENTS_SEARCH_RESULTS + "(" + COLUMNS + ")";
    }

    /**
     * Declares no COLUMNS, so both schemas below read the inherited Events.COLUMNS. MallEvents and
     * MallEventsSearchResults thus get exactly the Events layout, city columns and unique (id)
     * included. Java initializes Events before MallEvents, so that list is already built when
     * these strings are made.
     */
    public static class MallEvents extends Events {
        public static final String TABLE_MALL_EVENTS = "MallEvents";
        public static final String TABLE_MALL_EVENTS_SEARCH_RESULTS = "MallEventsSearchResults";
        public static final String SCHEMA_MALL_EVENTS = "Create table  " + TABLE_MALL_EVENTS + "(" + COLUMNS + ")";
        public static final String SCHEMA_MALL_EVENTS_SEARCH_RESULTS = "Create table  " + TABLE_MALL_EVENTS_SEARCH_RESULTS + "(" + COLUMNS + ")";
    }
}
