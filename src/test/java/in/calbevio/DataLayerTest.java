package in.calbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import in.calbevio.async.MallsAsync;
import in.calbevio.async.NotificationAsync;
import in.calbevio.async.Mall.MallOffersAsync;
import in.calbevio.preferences.CalbeVioPreferences;

import java.util.List;

import org.junit.Test;

public class DataLayerTest extends StubServerTest {

    @Test
    public void firstPageClearsTheTableAndLaterPagesAddToIt() {
        RecordingLoader loader = new RecordingLoader();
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
            RecordingLoader loader = new RecordingLoader();
            run(new MallsAsync(loader), "1", "1");
            assertEquals(List.of("noData"), loader.calls);
        } finally {
            System.setProperty("calbevio.api", api);
        }
    }
}
