package in.calbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.AsyncTask;

import org.robolectric.RuntimeEnvironment;

import in.calbevio.async.MallsAsync;
import in.calbevio.async.NotificationAsync;
import in.calbevio.async.Mall.MallOffersAsync;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.preferences.CalbeVioPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DataLayerTest extends StubServerTest {

    /** Records what a task reports. */
    static class Loader implements PaginatedDataLoader {
        final List<String> calls = new ArrayList<>();
        int rows = -1;

        public void setFirstPageData(Cursor cursor) { calls.add("first"); rows = cursor.getCount(); }
        public void setNextPageData(Cursor cursor) { calls.add("next"); rows = cursor.getCount(); }
        public void onNoData() { calls.add("noData"); }
        public void onNoMoreData() { calls.add("noMore"); }
        public void somethingWentWrong() { calls.add("wrong"); }
        public void onNoInternet() { }
        public void getFirstPageData() { }
        public void getNextPageData() { }
        public void setCursor(Cursor cursor) { }
        public void loadLocalData() { }
        public void onNoLocalData() { }
        public void executeAsyncTask() { }
    }

    private static void run(AsyncTask<String, ?, ?> task, String... params) {
        task.execute(params);
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void firstPageClearsTheTableAndLaterPagesAddToIt() {
        Loader loader = new Loader();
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
        run(new NotificationAsync(RuntimeEnvironment.getApplication()), "android-1");
        String regId = preferences.getGcmDeviceRegId();
        assertFalse(regId.isEmpty());

        preferences.setGcmDeviceRegId("");
        run(new NotificationAsync(RuntimeEnvironment.getApplication()), "android-1");
        assertEquals(regId, preferences.getGcmDeviceRegId());
    }

    @Test
    public void aServerThatIsDownEndsInOnNoData() {
        String api = System.getProperty("calbevio.api");
        System.setProperty("calbevio.api", "http://127.0.0.1:1");
        try {
            Loader loader = new Loader();
            run(new MallsAsync(loader), "1", "1");
            assertEquals(List.of("noData"), loader.calls);
        } finally {
            System.setProperty("calbevio.api", api);
        }
    }
}
