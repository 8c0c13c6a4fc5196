/*
 * Runs the background fetch tasks directly against the stub server and checks what they store and
 * report. Each task gets a RecordingLoader that records callback names in calls and a row count in
 * rows. Some tests then read the tables back through the managers. Tests that change the
 * calbevio.api system property restore it in finally, so later tests reach the stub again.
 */
package in.calbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;


import org.robolectric.RuntimeEnvironment;

import in.calbevio.async.EventsAsync;
import in.calbevio.async.MallCategoriesAsync;
import in.calbevio.async.MallStoresByCategoryAsync;
import in.calbevio.async.MallsAsync;
import in.calbevio.async.NotificationAsync;
import in.calbevio.async.OffersAsync;
import in.calbevio.async.StoresByFloorAsync;
import in.calbevio.async.Mall.MallEventsAsync;
import in.calbevio.async.Mall.MallOffersAsync;
import in.calbevio.async.search.app.EventSearchAsync;
import in.calbevio.async.search.app.MallSearchAsync;
import in.calbevio.async.search.malls.MallEventsSearchAsync;
import in.calbevio.database.MallsManager;
import in.calbevio.database.OffersManager;
import in.calbevio.database.StoresManager;
import in.calbevio.database.Mall.MallCategoriesManager;
import in.calbevio.database.Mall.MallStoresByCategoryManager;
import in.calbevio.preferences.CalbeVioPreferences;

import java.util.List;

import org.json.JSONArray;

import org.junit.Test;

public class DataLayerTest extends StubServerTest {

    @Test
    public void firstPageClearsTheTableAndLaterPagesAddToIt() {
        RecordingLoader loader = new RecordingLoader();
        // The last argument is the page. Page 1 gives 10 rows, page 2 adds 6 for 16, page 1 again
        // clears back to 10, and page 3 ends in noMore.
        run(new MallOffersAsync(loader), "1", "1");
        assertEquals(10, loader.rows);
        run(new MallOffersAsync(loader), "1", "2");
        assertEquals(16, loader.rows);
        run(new MallOffersAsync(loader), "1", "1");
        assertEquals(10, loader.rows);
        run(new MallOffersAsync(loader), "1", "3");
        assertEquals(List.of("first", "next", "first", "noMore"), loader.calls);
    }

    @Test
    public void registrationSavesTheIdWhenCreatedAndWhenAlreadyTaken() {
        CalbeVioPreferences preferences = new CalbeVioPreferences(RuntimeEnvironment.getApplication());
        // The first run registers the device and saves an id. After the saved id is blanked, a
        // second run with the same device name must store the same id again through the
        // already-registered path.
        run(new NotificationAsync(RuntimeEnvironment.getApplication()), "android-1");
        String regId = preferences.getGcmDeviceRegId();
        assertFalse(regId.isEmpty());

        preferences.setGcmDeviceRegId("");
        run(new NotificationAsync(RuntimeEnvironment.getApplication()), "android-1");
        assertEquals(regId, preferences.getGcmDeviceRegId());
    }

    @Test
    public void aServerThatIsDownEndsInOnNoDataOrAnError() {
        String api = System.getProperty("calbevio.api");
        // Points the API at a local address that the stub does not serve.
        System.setProperty("calbevio.api", "http://127.0.0.1:1");
        try {
            RecordingLoader loader = new RecordingLoader();
            // The malls page load ends in noData when its request fails.
            run(new MallsAsync(loader), "1", "1");
            // a failed search is an error, not an empty result
            run(new MallSearchAsync(loader), "Harbour");
            run(new EventSearchAsync(loader), "Night");
            assertEquals(List.of("noData", "wrong", "wrong"), loader.calls);
        } finally {
            System.setProperty("calbevio.api", api);
        }
    }

    @Test
    public void laterPagesAskTheServerForThatPage() {
        RecordingLoader loader = new RecordingLoader();
        // Only page 1 of malls has rows here. Every page-2 request ends in noMore, including the
        // event search with its query in the middle argument, which shows that the page number
        // reaches the server.
        run(new MallsAsync(loader), "1", "1");
        run(new MallsAsync(loader), "1", "2");
        run(new EventsAsync(loader), "1", "2");
        run(new MallEventsAsync(loader), "1", "2");
        run(new MallEventsSearchAsync(loader), "1", "Night", "2");
        assertEquals(List.of("first", "noMore", "noMore", "noMore", "noMore"), loader.calls);
    }

    @Test
    public void aMalformedReplyKeepsTheCachedRows() {
        RecordingLoader loader = new RecordingLoader();
        run(new MallCategoriesAsync(loader), "1");
        // Counts are taken after good replies so the broken replies can be compared against them.
        int categories = loader.rows;
        run(new MallStoresByCategoryAsync(loader), "1", "1");
        int stores = loader.rows;
        run(new StoresByFloorAsync(loader), "1", "1");
        int floor = loader.rows;
        String api = System.getProperty("calbevio.api");
        // a path the server does not know: it answers with a JSON object, not a list
        System.setProperty("calbevio.api", api + "/unknown");
        try {
            run(new MallCategoriesAsync(loader), "1");
            run(new MallStoresByCategoryAsync(loader), "1", "1");
            run(new StoresByFloorAsync(loader), "1", "1");
        } finally {
            System.setProperty("calbevio.api", api);
        }
        // Each table still holds its earlier count, so a reply that is not a list left the cached
        // rows in place rather than clearing them.
        assertEquals(categories, new MallCategoriesManager("MallsCategories").getCursor("1").getCount());
        assertEquals(stores, new MallStoresByCategoryManager().getCursor("1", "1").getCount());
        assertEquals(floor, new StoresManager("Stores").getFloorCursor("1", "1").getCount());
    }

    @Test
    public void cachedOffersAreKeptAndClearedByCity() {
        RecordingLoader loader = new RecordingLoader();
        run(new OffersAsync(loader), "1", "1");
        // The table names are passed in; here they are the main offers and store-offers tables.
        OffersManager manager = new OffersManager("Offers", "StoreOffers");
        assertEquals(loader.rows, manager.getOffersCursor("1").getCount());
        // clearStoreOffersTable takes the city id; the store-offers cursor, read without a city,
        // then has no rows at all.
        manager.clearStoreOffersTable("1");
        assertEquals(0, manager.getStoreOffersCursor().getCount());
    }

    @Test
    public void managersActOnTheirOwnTableAndMissingRows() throws Exception {
        // Built on the search-result table rather than MallsCategories, so saveToDb and
        // clearCategories are exercised on the table named here.
        MallCategoriesManager searchResults = new MallCategoriesManager("MallsCategoriesSearchResult");
        searchResults.saveToDb("1", new JSONArray("[{\"category_id\": \"1\", \"name\": \"Fashion\"}]"));
        searchResults.clearCategories("1");
        assertEquals(0, searchResults.getCursor("1").getCount());
        // A mall id with no row gives null rather than throwing.
        assertNull(new MallsManager("Malls").getMallName("99"));
    }
}
