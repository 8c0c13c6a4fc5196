/*
 * Tests push registration and incoming push messages. One test checks that the home screen
 * registers the device once. Others deliver pushes built from the stub server's first offer, event
 * or mall record and inspect the notifications. Notifications are compared by count before and
 * after each push, and a tap is replayed by building NotificationActivity from the notification's
 * saved intent.
 */
package in.calbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import in.calbevio.network.ApiClient;
import in.calbevio.preferences.CalbeVioPreferences;
import in.calbevio.ui.HomeActivity;
import in.calbevio.ui.MallsActivity;
import in.calbevio.ui.NotificationActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push registration (J13) and push messages (J15). */
public class PushTest extends StubServerTest {

    private static final String API = "http://api.mallguide.example/api/v1/";

    /**
     * Both fields come from the Robolectric application, so the notification shadow read here is
     * the same one the app posts to.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final NotificationManager mNotificationManager =
            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void j13HomeRegistersTheDeviceOnceForThisAppVersion() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        CalbeVioPreferences preferences = new CalbeVioPreferences(mContext);
        // Registration finishes when the id saved in preferences is no longer empty.
        waitFor(() -> !preferences.getGcmDeviceRegId().isEmpty());
        // the server knows the saved id now
        ApiClient client = new ApiClient();
        // Posting the saved id again is expected to fail with 422, which the test takes as proof
        // that the server already has it on record.
        client.executeHttpPost(API + "devices", "android_id=x&gcm_reg=" + preferences.getGcmDeviceRegId());
        assertEquals(422, client.getResponseStatusCode());

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Field task = HomeActivity.class.getDeclaredField("mNotificationAsync");
        task.setAccessible(true);
        // The second home screen finds the registration already done for this app version, so it
        // leaves its registration task field null.
        assertNull(task.get(again));
    }

    /** The first record of a stub server list, as a push's data. */
    private static String dataOf(String path) throws Exception {
        JSONObject record = new JSONArray(new ApiClient().executeHttpGet(API + path)).getJSONObject(0);
        // The record goes under "message", the shape the push handler parses. The tests rely on
        // the first record, index 0.
        return new JSONObject().put("message", record).toString();
    }

    /** Delivers a push and returns the notifications posted since. */
    private List<Notification> push(String type, String data) {
        // Notifications are counted before the push so that earlier tests' notifications, or
        // earlier pushes in the same test, are left out of the result.
        int before = shadowOf(mNotificationManager).getAllNotifications().size();
        Bundle extras = new Bundle();
        extras.putString("type", type);
        extras.putString("data", data);
        GoogleCloudMessaging.deliver(mContext, extras);
        waitFor(() -> true);
        List<Notification> all = shadowOf(mNotificationManager).getAllNotifications();
        // subList gives only the notifications added after the count, which is empty when settings
        // block the push.
        return all.subList(before, all.size());
    }

    /** Builds the screen that the notification's tap opens. */
    private static NotificationActivity open(Notification notification) {
        // The saved intent is the one the pending intent would fire, so building the activity from
        // it replays the tap.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void j15APushedMallNotifiesWithSoundAndItsTapOpensTheMall() throws Exception {
        String data = dataOf("malls?city_id=1");
        String name = new JSONObject(data).getJSONObject("message").getString("name");
        List<Notification> posted = push("mall", data);
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(name, notification.extras.getString(Notification.EXTRA_TITLE));
        // Sound, auto-cancel and the channel's sound are all checked. The flag and the channel
        // each carry the sound setting.
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertNotNull(mNotificationManager.getNotificationChannel(notification.getChannelId()).getSound());

        NotificationActivity screen = open(notification);
        assertEquals(name, text(screen, R.id.mallNameTextView));
        ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0).performClick();
        Intent mall = shadowOf(screen).getNextStartedActivity();
        assertEquals(MallsActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals(name, Robolectric.buildActivity(MallsActivity.class, mall).setup().get().getTitle().toString());
    }

    @Test
    public void j15PushedOffersAndEventsOpenTheirDetailWithWorkingButtons() throws Exception {
        NotificationActivity offer = open(push("offer", dataOf("offers?city_id=1")).get(0));
        assertFalse(text(offer, R.id.offerTitleTextView).isEmpty());
        assertFalse(rows(offer.getWindow().getDecorView()).isEmpty());
        row(offer.getWindow().getDecorView(), 0).findViewById(R.id.navigateTextView).performClick();
        // The navigate link opens a maps URL with the store as the destination address.
        assertTrue(shadowOf(offer).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?daddr="));

        NotificationActivity event = open(push("event", dataOf("events?city_id=1")).get(0));
        assertFalse(text(event, R.id.eventNameTextView).isEmpty());
        assertFalse(text(event, R.id.eventLocationTextView).isEmpty());
        event.findViewById(R.id.phoneNumberTextView).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(event).getNextStartedActivity().getAction());
    }

    @Test
    public void j15APushThatDoesNotParseOrHasAnOddFloorOpensWithoutACrash() throws Exception {
        Intent intent = new Intent(mContext, NotificationActivity.class)
                .putExtra("type", "mall").putExtra("data", "{\"message\":\"New mall opening soon\"}");
        NotificationActivity mall = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        ((ViewGroup) mall.findViewById(R.id.container)).getChildAt(0).performClick();
        assertNull(shadowOf(mall).getNextStartedActivity());

        JSONObject data = new JSONObject(dataOf("offers?city_id=1"));
        JSONObject store = data.getJSONObject("message").getJSONArray("stores").getJSONObject(0);
        // An empty floor number must still give a row that starts with the store name and then two
        // newlines.
        store.put("floor_no", "");
        NotificationActivity offer = open(push("offer", data.toString()).get(0));
        assertTrue(rows(offer.getWindow().getDecorView()).get(0).startsWith(store.getString("name") + "\n\n"));
    }

    @Test
    public void j15SettingsDecideWhichPushesNotifyAndWithSound() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drawer item 5 is settings. Each click switches one setting, so events stop notifying and
        // offers lose their sound.
        clickDrawerItem(home, 5);
        home.findViewById(R.id.eventsTextView).performClick();
        home.findViewById(R.id.soundSettingTextView).performClick();

        assertTrue(push("event", dataOf("events?city_id=1")).isEmpty());
        List<Notification> offer = push("offer", dataOf("offers?city_id=1"));
        assertEquals(1, offer.size());
        assertEquals(0, offer.get(0).defaults & Notification.DEFAULT_SOUND);
        // With sound switched off, both the notification's defaults and its channel have no sound.
        assertNull(mNotificationManager.getNotificationChannel(offer.get(0).getChannelId()).getSound());
    }
}
