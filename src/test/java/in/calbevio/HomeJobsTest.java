/*
 * Drives HomeActivity through its drawer tabs on the stub server and checks each job end to end,
 * including the screens a tap opens. startHome waits for the first tab's two mall rows, and open
 * builds the activity from the intent the last tap started. holdTasks queues background tasks so a
 * test can run them out of order, and changeCity broadcasts a city change. Judging by the titles
 * and views each test checks, drawer positions 0 to 5 are malls, events, offers, categories, map
 * and settings.
 */
package in.calbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import in.calbevio.async.MallsAsync;
import in.calbevio.async.StoresByCategoryAsync;
import in.calbevio.database.OffersManager;
import in.calbevio.preferences.CalbeVioPreferences;
import in.calbevio.ui.CitiesActivity;
import in.calbevio.ui.CitySearchActivity;
import in.calbevio.ui.EventsDetailActivity;
import in.calbevio.ui.HomeActivity;
import in.calbevio.ui.MallStoreActivity;
import in.calbevio.ui.MallsActivity;
import in.calbevio.ui.OffersDetailActivity;
import in.calbevio.ui.StoresByCategoryActivity;
import in.calbevio.ui.adapters.EventsAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs J2, J4 to J9, from the launcher. */
public class HomeJobsTest extends StubServerTest {

    private HomeActivity startHome() {
        // Each screen test starts here, so the malls tab has finished its first load before
        // anything is clicked.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> rows(root(home)).size() == 2);
        return home;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Sends the city as BaseActivity does when CitiesActivity returns it. */
    private static void changeCity(Activity home, int id, String name) {
        // The city goes as a JSON string extra named city, holding city_id and city_name, on the
        // city_changed local broadcast.
        Intent intent = new Intent("city_changed").putExtra("city", "{\"city_id\":" + id + ",\"city_name\":\"" + name + "\"}");
        LocalBroadcastManager.getInstance(home).sendBroadcast(intent);
        waitFor(() -> true);
    }

    /** From now on the app's background tasks wait in the returned list until the test runs them. */
    private static List<Runnable> holdTasks() {
        List<Runnable> tasks = new ArrayList<>();
        // overrideExecutor affects AsyncTasks started after this call, so each execute only
        // appends its Runnable. Nothing runs until the test calls run, and tasks started earlier
        // are unaffected.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        return tasks;
    }

    /** Builds the activity that the last tap started, with that intent. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the next started intent off the shadow's queue and fails unless it targets the
        // expected class, then builds that activity with it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void j2ChoosingACityMakesTheTabsFollowIt() {
        HomeActivity home = startHome();
        // Opens the offers tab for the first city, with ten rows, so the city change below has a
        // list to refresh.
        clickDrawerItem(home, 2);
        waitFor(() -> rows(root(home)).size() == 10);

        home.findViewById(R.id.currentCity).performClick();
        // The city header starts CitiesActivity for a result; the request intent is handed back
        // with that result so home can match it.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class, request).setup().get();
        waitFor(() -> rows(root(cities)).equals(List.of("Mumbai", "Pune")));
        ListView list = (ListView) cities.findViewById(R.id.citiesListView);
        // Picking the second city finishes the list with its result, and receiveResult then
        // delivers that result to home.
        list.performItemClick(row(root(cities), 1), 1, 1);
        assertTrue(cities.isFinishing());
        shadowOf(home).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        waitFor(() -> true);

        assertEquals("Pune", ((TextView) home.findViewById(R.id.currentCity)).getText().toString());
        // Pune has four offers, and both the title and the malls tab follow the new city.
        assertEquals("Pune Offers", home.getTitle().toString());
        waitFor(() -> rows(root(home)).size() == 4);
        clickDrawerItem(home, 0);
        assertEquals("Pune Malls", home.getTitle().toString());
        waitFor(() -> rows(root(home)).size() == 2 && rows(root(home)).get(0).startsWith("Deccan Square"));
    }

    @Test
    public void j4AnEventRowOpensItsDetailWithCallButtons() {
        HomeActivity home = startHome();
        clickDrawerItem(home, 1);
        assertEquals("Mumbai Events", home.getTitle().toString());
        waitFor(() -> rows(root(home)).size() == 5);
        String second = rows(root(home)).get(1);
        // The second event's row text begins with its name, which the detail page must show.
        row(root(home), 1).performClick();

        EventsDetailActivity detail = open(home, EventsDetailActivity.class);
        waitFor(() -> ((TextView) detail.findViewById(R.id.eventNameTextView)).getText().length() > 0);
        assertTrue(second.startsWith(((TextView) detail.findViewById(R.id.eventNameTextView)).getText().toString()));
        assertEquals("Harbour Point Mall", ((TextView) detail.findViewById(R.id.eventLocationTextView)).getText().toString());
        // The phone view opens the dialer, and the chat view starts an intent limited to one app's
        // package.
        detail.findViewById(R.id.phoneNumberTextView).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(detail).getNextStartedActivity().getAction());
        detail.findViewById(R.id.whatsappTextView).performClick();
        assertEquals("com.whatsapp", shadowOf(detail).getNextStartedActivity().getPackage());
    }

    @Test
    public void aCityChangeDropsTheOldCitysLateCategoriesAndEvents() {
        HomeActivity home = startHome();
        // each tab's fetch for the old city (the first task) answers after the new city's (the
        // last): Mumbai has 6 categories and 5 events, Pune 5 and 4
        List<Runnable> tasks = holdTasks();
        clickDrawerItem(home, 3);
        changeCity(home, 2, "Pune");
        // Runs the Pune fetch first and the stale Mumbai one last, so a list of 5 means the late
        // Mumbai reply with 6 rows was dropped.
        tasks.get(tasks.size() - 1).run();
        tasks.get(0).run();
        waitFor(() -> true);
        assertEquals(5, rows(root(home)).size());

        tasks = holdTasks();
        clickDrawerItem(home, 1);
        changeCity(home, 1, "Mumbai");
        // The same race on the events tab going back to Mumbai: Mumbai's 5 events arrive first and
        // Pune's 4 arrive late, and the list must still show 5.
        tasks.get(tasks.size() - 1).run();
        tasks.get(0).run();
        waitFor(() -> true);
        assertEquals(5, rows(root(home)).size());
    }

    @Test
    public void j4TheEventsListCanBeClearedWithANullCursor() {
        HomeActivity home = startHome();
        clickDrawerItem(home, 1);
        waitFor(() -> rows(root(home)).size() == 5);
        EventsAdapter adapter = (EventsAdapter) ((ListView) home.findViewById(android.R.id.list)).getAdapter();
        Cursor shown = adapter.getCursor();
        // changeCursor closes the cursor it replaces and leaves the adapter empty, which the
        // events tab must tolerate.
        adapter.changeCursor(null);
        assertTrue(shown.isClosed());
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void j5TheOffersListIsShownAgainWhenItsViewIsMadeAgain() {
        HomeActivity home = startHome();
        clickDrawerItem(home, 2);
        waitFor(() -> rows(root(home)).size() == 10);
        FragmentManager fragments = home.getSupportFragmentManager();
        Fragment offers = fragments.findFragmentById(R.id.container);
        // Detaching and re-attaching destroys and rebuilds the fragment's view without making a
        // new fragment, so the list must be bound again from the data the fragment keeps.
        fragments.beginTransaction().detach(offers).commitNow();
        fragments.beginTransaction().attach(offers).commitNow();
        waitFor(() -> rows(root(home)).size() == 10);
    }

    @Test
    public void j5AnOfferPageWhoseRowIsGoneKeepsItsProgress() {
        // the stored offers are cleared, as a refresh does, before the page reads its row
        new OffersManager("Offers", "StoreOffers").clearTable();
        // The extras name row 0 of one offer and both tables, but that row no longer exists, so
        // the page must not drop its progress bar as if it had an empty result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OffersDetailActivity.class)
                .putExtra("count", "1").putExtra("position", "0").putExtra("_id", "1")
                .putExtra("offer_table", "Offers").putExtra("store_offer_table", "StoreOffers");
        OffersDetailActivity detail = Robolectric.buildActivity(OffersDetailActivity.class, intent).setup().get();
        // Waits until the stores grid has an adapter, so the page has finished its load attempt
        // before the progress bar is checked.
        waitFor(() -> ((GridView) detail.findViewById(R.id.expandableGridView)).getAdapter() != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.progressBarLL).getVisibility());
    }

    @Test
    public void j5AnOfferRowOpensItsDetailWithItsStoresAndUploadBill() {
        HomeActivity home = startHome();
        clickDrawerItem(home, 2);
        waitFor(() -> rows(root(home)).size() == 10);
        // Offer rows read as the title, " | ", and the store count.
        assertEquals("Denim Week Special | 2 stores", rows(root(home)).get(2));
        row(root(home), 2).performClick();

        OffersDetailActivity detail = open(home, OffersDetailActivity.class);
        waitFor(() -> ((TextView) detail.findViewById(R.id.offerTitleTextView)).getText().length() > 0);
        assertEquals("Denim Week Special", ((TextView) detail.findViewById(R.id.offerTitleTextView)).getText().toString());
        waitFor(() -> rows(root(detail)).size() == 2);

        // Upload bill shows a dialog of sources, and its first item starts the camera capture
        // intent.
        detail.findViewById(R.id.uploadBillTextView).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(detail).getNextStartedActivity().getAction());
    }

    @Test
    public void j6ACategoryOpensItsStoresAndAStoreOpensItsPage() {
        HomeActivity home = startHome();
        clickDrawerItem(home, 3);
        waitFor(() -> rows(root(home)).size() == 6);
        assertEquals("Electronics", rows(root(home)).get(1));
        row(root(home), 1).performClick();

        StoresByCategoryActivity stores = open(home, StoresByCategoryActivity.class);
        // The category has three stores, and the title joins city, category and "Stores".
        waitFor(() -> rows(root(stores)).size() == 3);
        assertEquals("Mumbai Electronics Stores", stores.getTitle().toString());
        row(root(stores), 0).performClick();
        Intent store = shadowOf(stores).getNextStartedActivity();
        assertEquals(MallStoreActivity.class.getName(), store.getComponent().getClassName());
        // The tap's extras come from MallStoresAdapter.storeExtras, so both id and mall_id must be
        // present.
        assertNotNull(store.getStringExtra("id"));
        assertNotNull(store.getStringExtra("mall_id"));
    }

    @Test
    public void j6ReloadingACategoryListsEachStoreOnce() {
        RecordingLoader loader = new RecordingLoader();
        // Loading the same city and category twice must give the same row count, so a reload
        // replaces the stored rows instead of adding duplicates.
        run(new StoresByCategoryAsync(loader), "1", "2");
        int stores = loader.rows;
        run(new StoresByCategoryAsync(loader), "1", "2");
        assertEquals(stores, loader.rows);
    }

    @Test
    public void j7TheMapShowsMallsOffersAndEventsAndAMallMarkerOpensTheMall() {
        HomeActivity home = startHome();
        // The offers and events tabs are visited first, so their rows are loaded before the map
        // tab asks for them.
        clickDrawerItem(home, 2);
        waitFor(() -> rows(root(home)).size() == 10);
        clickDrawerItem(home, 1);
        waitFor(() -> rows(root(home)).size() == 5);
        clickDrawerItem(home, 4);
        Fragment mapTab = home.getSupportFragmentManager().findFragmentById(R.id.container);
        GoogleMap map = ((SupportMapFragment) mapTab.getChildFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
        // the mall markers are labels without a title
        waitFor(() -> titles(map).equals(Arrays.asList(null, null)));

        // Each FAB switches the visible layer. Offers shows titled offer markers and hides the
        // untitled mall ones, events shows the events, and mall brings the untitled markers back.
        mapTab.getView().findViewById(R.id.offersFAB).performClick();
        assertTrue(titles(map).contains("Denim Week Special"));
        assertFalse(titles(map).contains(null));
        mapTab.getView().findViewById(R.id.eventsFAB).performClick();
        assertTrue(titles(map).containsAll(List.of("Stand-up Comedy Night", "Food Truck Festival")));
        mapTab.getView().findViewById(R.id.mallFAB).performClick();
        assertTrue(titles(map).contains(null));

        // The first visible untitled marker is a mall. Its click starts MallsActivity after a
        // delay, so the main looper is advanced 300 ms before the intent is read.
        Marker mall = map.getMarkers().stream().filter(m -> m.getTitle() == null && m.isVisible()).findFirst().get();
        map.clickMarker(mall);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MallsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(List.of("Harbour Point Mall", "Sea Breeze Centre").contains(intent.getStringExtra("name")));
    }

    @Test
    public void j7ACityChangeRedrawsTheMallMarkersAndTheLayersStopTheSpinner() {
        // Pune's malls are stored before the app starts, so after the city change the map has two
        // Pune mall rows to draw.
        run(new MallsAsync(new RecordingLoader()), "2", "1"); // Pune's malls cached from an earlier visit
        HomeActivity home = startHome();
        List<Runnable> tasks = holdTasks();
        clickDrawerItem(home, 4);
        Fragment mapTab = home.getSupportFragmentManager().findFragmentById(R.id.container);
        GoogleMap map = ((SupportMapFragment) mapTab.getChildFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
        // The first held task is run and removed, so after the city change the last entry in the
        // list is the Pune load.
        tasks.remove(0).run();
        waitFor(() -> true);
        changeCity(home, 2, "Pune");
        // Runs only the newest task; the redraw must replace the old markers with exactly two
        // untitled mall markers.
        tasks.get(tasks.size() - 1).run();
        waitFor(() -> true);
        assertEquals(Arrays.asList(null, null), titles(map));

        SwipeRefreshLayout spinner = (SwipeRefreshLayout) mapTab.getView().findViewById(R.id.swipeRefreshLayout);
        mapTab.getView().findViewById(R.id.offersFAB).performClick();
        // Switching layers must leave the spinner stopped, even though new tasks are still being
        // held.
        assertFalse(spinner.isRefreshing());
        mapTab.getView().findViewById(R.id.eventsFAB).performClick();
        assertFalse(spinner.isRefreshing());
    }

    private static List<String> titles(GoogleMap map) {
        // Only visible markers are listed, with null for the untitled mall markers, so a hidden
        // layer drops out of the list.
        return map.getMarkers().stream().filter(Marker::isVisible).map(Marker::getTitle).collect(Collectors.toList());
    }

    @Test
    public void j8SettingsAreSavedAndShownAgain() {
        HomeActivity home = startHome();
        clickDrawerItem(home, 5);
        // Tapping a switch row changes its preference at once: events and sound go off while mall
        // notifications stay on.
        home.findViewById(R.id.eventsTextView).performClick();
        home.findViewById(R.id.soundSettingTextView).performClick();
        CalbeVioPreferences preferences = new CalbeVioPreferences(home);
        assertFalse(preferences.getEventNotification());
        assertFalse(preferences.getSound());
        assertTrue(preferences.getMallNotification());

        // Leaving and reopening the settings tab rebuilds its views, which must read the saved
        // values back.
        clickDrawerItem(home, 0);
        clickDrawerItem(home, 5);
        assertEquals(R.drawable.ic_switch_off, switchOf(home, R.id.eventsTextView));
        assertEquals(R.drawable.ic_switch_off, switchOf(home, R.id.soundSettingTextView));
        assertEquals(R.drawable.ic_switch_on, switchOf(home, R.id.mallTextView));
    }

    private static int switchOf(Activity activity, int row) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; the shadow reports which
        // resource it was made from.
        Drawable drawable = ((TextView) activity.findViewById(row)).getCompoundDrawables()[2];
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void j9TheMenuSearchesAndSendsFeedbackAndBackTwiceLeaves() {
        HomeActivity home = startHome();
        // Menu items are fed straight to onOptionsItemSelected: search opens CitySearchActivity,
        // and feedback opens a chooser around a send intent.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        assertEquals(CitySearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_feedback));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The first back press only shows the press-again toast; the second finishes the activity.
        home.onBackPressed();
        assertEquals(home.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
