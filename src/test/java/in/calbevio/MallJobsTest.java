/*
 * Drives the mall and store screens under Robolectric against the stub server that StubServerTest
 * provides, and each test starts at the home screen's first mall row through openMall. Navigation
 * is followed step by step: a click queues an intent, and open takes that intent, checks where it
 * goes and builds the target activity from it, so its extras reach the new screen. Map tests get
 * the GoogleMap out of the map fragment's child fragment and count only visible markers. Other
 * tests reach into fragments through the fragment manager or reflection to check that cursors are
 * closed and views are rebuilt.
 */
package in.calbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import in.calbevio.database.Mall.MallCategoriesManager;
import in.calbevio.fragments.MallStoreActivity.MallStoreOffersFragment;
import in.calbevio.fragments.MallsActivity.MallCategoriesFragment;
import in.calbevio.fragments.MallsActivity.MallEventDetailFragment;
import in.calbevio.ui.HomeActivity;
import in.calbevio.ui.MallEventsDetailsActivity;
import in.calbevio.ui.MallOffersDetailsActivity;
import in.calbevio.ui.MallSearchActivity;
import in.calbevio.ui.MallStoreActivity;
import in.calbevio.ui.MallStoreMapActivity;
import in.calbevio.ui.MallStoreOffersDetailActivity;
import in.calbevio.ui.MallStoresByCategoryActivity;
import in.calbevio.ui.MallsActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The mall page (J10) and the store page (J12), from the launcher's Malls tab. */
public class MallJobsTest extends StubServerTest {

    /**
     * The decor view is the top of the window's view tree, so the rows and row helpers search the
     * whole screen, drawer included.
     */
    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * takes the next navigation. Calls therefore have to follow the order of the clicks that
     * started them. Building the activity from the captured intent keeps its extras, which the
     * tested screen reads.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Harbour Point Mall's page, opened from the first row of the Malls tab. */
    private MallsActivity openMall() {
        // The home list is loaded from the stub server, so the test waits for its two mall rows
        // before it clicks the first one.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> rows(root(home)).size() == 2);
        row(root(home), 0).performClick();
        MallsActivity mall = open(home, MallsActivity.class);
        // Three rows is the loaded store list of the mall's first page. Later tests index into
        // these rows, so they need this wait.
        waitFor(() -> rows(root(mall)).size() == 3);
        return mall;
    }

    private static GoogleMap mapOf(Fragment fragment) {
        // The map sits in a child fragment of the tab's fragment, so it is looked up in the child
        // fragment manager and not the activity's.
        return ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
    }

    /**
     * Markers for other floors can stay on the map while hidden, so tests count only visible ones.
     * For example, after switching floors the count goes from 3 to 2 even if the map still holds
     * every marker.
     */
    private static List<Marker> visible(GoogleMap map) {
        List<Marker> markers = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible()) {
                markers.add(marker);
            }
        }
        return markers;
    }

    @Test
    public void j10TheMallPageOpensWithItsCountsAndAPagePerFloor() {
        MallsActivity mall = openMall();
        assertEquals("Harbour Point Mall", mall.getTitle().toString());
        // The drawer opens by itself on first launch. Its first four items show the counts read
        // just below.
        assertTrue(((DrawerLayout) mall.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        ViewGroup items = (ViewGroup) mall.findViewById(R.id.navdrawer_items_list);
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            counts.add(((TextView) items.getChildAt(i).findViewById(R.id.countTextView)).getText().toString());
        }
        assertEquals(List.of("8", "5", "3", "16"), counts);
        ((DrawerLayout) mall.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
        // Closing the drawer swaps the title from the mall's name to the stores section title, so
        // the two asserts check both states.
        assertEquals("Harbour Point Mall Stores", mall.getTitle().toString());

        ViewPager floors = (ViewPager) mall.findViewById(R.id.pager);
        assertEquals(3, floors.getAdapter().getCount());
        // Page titles are indexed from zero, so page 2 is the third floor, "2nd floor". The map
        // test later uses the same index.
        assertEquals("2nd floor", floors.getAdapter().getPageTitle(2));
        ((EditText) mall.findViewById(R.id.searchEditText)).setText("Circ");
        // Typing "Circ" narrows the store list to a single row. The row text is the store name and
        // its floor joined by " | ".
        assertEquals(List.of("Circuit House | Ground floor"), rows(root(mall)));
        row(root(mall), 0).performClick();
        Intent store = shadowOf(mall).getNextStartedActivity();
        assertEquals(MallStoreActivity.class.getName(), store.getComponent().getClassName());
        // The floor travels to the store screen as a string extra, "Ground floor" here, taken from
        // the clicked row.
        assertEquals("Ground floor", store.getStringExtra("floor_no"));

        mall.findViewById(R.id.searchImageButton).performClick();
        Intent search = shadowOf(mall).getNextStartedActivity();
        assertEquals(MallSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search button passes the mall's id as the string "1". The mall has no numeric extra.
        assertEquals("1", search.getStringExtra("id"));
    }

    @Test
    public void j10AFloorSearchClosesTheListItReplaces() {
        MallsActivity mall = openMall();
        AbsListView list = (AbsListView) mall.findViewById(android.R.id.list);
        // The adapter's cursor is kept before the search so the test can later check that the
        // search released it.
        Cursor shown = ((CursorAdapter) list.getAdapter()).getCursor();
        ((EditText) mall.findViewById(R.id.searchEditText)).setText("Circ");
        assertEquals(List.of("Circuit House | Ground floor"), rows(root(mall)));
        // The search put a new cursor in place of the old one. The old cursor must be closed by
        // then, or it would stay open after the list stopped using it.
        assertTrue(shown.isClosed());
    }

    @Test
    public void j10ACategoriesRefreshThatFindsNoneEndsAndClosesItsCursor() {
        MallsActivity mall = openMall();
        clickDrawerItem(mall, 1);
        // Drawer item 1 is the categories page. Its list loads from the server, and the test waits
        // for five rows.
        waitFor(() -> rows(root(mall)).size() == 5);
        MallCategoriesFragment categories = (MallCategoriesFragment) mall.getSupportFragmentManager().findFragmentById(R.id.container);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) categories.getView().findViewById(R.id.swipeRefreshLayout);
        // Refreshing is turned on by hand, so the assert below shows that an empty result is what
        // turns it off.
        swipe.setRefreshing(true);
        // What the categories task hands over when the server's list is empty.
        Cursor none = new MallCategoriesManager("MallsCategories").getCursor("0");
        // Handing the fragment an empty cursor has to both stop the spinner and close that cursor,
        // even though no rows are shown.
        categories.setFirstPageData(none);
        assertFalse(swipe.isRefreshing());
        assertTrue(none.isClosed());
    }

    @Test
    public void j10ACategoryOpensTheMallsStoresOfThatCategory() {
        MallsActivity mall = openMall();
        clickDrawerItem(mall, 1);
        waitFor(() -> rows(root(mall)).size() == 5);
        // Row 2 is "Fashion". Clicking it has to open a store list filtered to that category.
        assertEquals("Fashion", rows(root(mall)).get(2));
        row(root(mall), 2).performClick();
        MallStoresByCategoryActivity stores = open(mall, MallStoresByCategoryActivity.class);
        waitFor(() -> rows(root(stores)).size() == 2);
        assertTrue(rows(root(stores)).contains("Urban Threads | Ground floor"));
    }

    @Test
    public void j10EventAndOfferRowsOpenTheirDetailsAndAnOfferShowsOnTheMap() {
        MallsActivity mall = openMall();
        clickDrawerItem(mall, 2);
        waitFor(() -> rows(root(mall)).size() == 3);
        row(root(mall), 1).performClick();
        MallEventsDetailsActivity event = open(mall, MallEventsDetailsActivity.class);
        waitFor(() -> ((TextView) event.findViewById(R.id.eventNameTextView)).getText().length() > 0);
        // An event row's text starts with the event's name, so the detail screen's name is checked
        // as a prefix of the clicked row.
        assertTrue(rows(root(mall)).get(1).startsWith(((TextView) event.findViewById(R.id.eventNameTextView)).getText().toString()));

        clickDrawerItem(mall, 3);
        // Drawer item 3 is offers, and it loads ten rows. Row 0's text must equal the offer title
        // shown on the detail screen.
        waitFor(() -> rows(root(mall)).size() == 10);
        row(root(mall), 0).performClick();
        MallOffersDetailsActivity offer = open(mall, MallOffersDetailsActivity.class);
        waitFor(() -> ((TextView) offer.findViewById(R.id.offerTitleTextView)).getText().length() > 0);
        assertEquals(rows(root(mall)).get(0), ((TextView) offer.findViewById(R.id.offerTitleTextView)).getText().toString());
        offer.findViewById(R.id.showOnMapTextView).performClick();
        Intent map = shadowOf(offer).getNextStartedActivity();
        assertEquals(MallStoreMapActivity.class.getName(), map.getComponent().getClassName());
        // The show-on-map click passes the offer's store floor on as "floor_no", so the map opens
        // on that floor.
        assertEquals("Ground floor", map.getStringExtra("floor_no"));
    }

    @Test
    public void j10TheMapShowsEachFloorsStoresAndAStoreMarkerOpensTheStore() {
        MallsActivity mall = openMall();
        clickDrawerItem(mall, 4);
        Fragment mapTab = mall.getSupportFragmentManager().findFragmentById(R.id.container);
        GoogleMap map = mapOf(mapTab);
        // The map starts on the ground floor, and three store markers are visible there.
        waitFor(() -> visible(map).size() == 3);

        // Activating building level 2 switches the map to the third floor, page title "2nd floor".
        // There two markers are visible.
        map.getFocusedBuilding().getLevels().get(2).activate();
        waitFor(() -> visible(map).size() == 2);
        map.clickMarker(visible(map).get(0));
        // The marker click does not start the store screen at once. Moving the main looper's clock
        // 400 ms ahead runs work that was posted with a delay up to that length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent store = shadowOf(mall).getNextStartedActivity();
        assertEquals(MallStoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("2nd floor", store.getStringExtra("floor_no"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void j10AnEventsDetailClosesItsCursor() throws Exception {
        MallsActivity mall = openMall();
        clickDrawerItem(mall, 2);
        waitFor(() -> rows(root(mall)).size() == 3);
        row(root(mall), 0).performClick();
        MallEventsDetailsActivity event = open(mall, MallEventsDetailsActivity.class);
        waitFor(() -> ((TextView) event.findViewById(R.id.eventNameTextView)).getText().length() > 0);
        // The fragment keeps its load task in a private field, so reflection is the only way to
        // reach the Cursor it produced.
        Field task = MallEventDetailFragment.class.getDeclaredField("mAsyncTask");
        task.setAccessible(true);
        for (Fragment page : event.getSupportFragmentManager().getFragments()) {
            if (page instanceof MallEventDetailFragment) {
                // Every MallEventDetailFragment found is checked, so a pager that holds more than
                // one page checks them all.
                AsyncTask<Void, Void, Cursor> load = (AsyncTask<Void, Void, Cursor>) task.get(page);
                waitFor(() -> load.getStatus() == AsyncTask.Status.FINISHED);
                // get() returns the task's finished result. The fragment must have closed that
                // cursor after using it.
                assertTrue(load.get().isClosed());
            }
        }
    }

    @Test
    public void j10TheStoresButtonKeepsTheShownFloorAndAMarkerTappedBeforeLeavingOpensNothing() {
        MallsActivity mall = openMall();
        clickDrawerItem(mall, 4);
        Fragment mapTab = mall.getSupportFragmentManager().findFragmentById(R.id.container);
        GoogleMap map = mapOf(mapTab);
        waitFor(() -> visible(map).size() == 3);
        List<Marker> ground = visible(map);
        // Pressing the stores button must keep the floor that is shown, so the visible markers
        // must be the same list as before the press.
        mapTab.getView().findViewById(R.id.storesFAB).performClick();
        waitFor(() -> true);
        assertEquals(ground, visible(map));

        // A marker is tapped, and then the drawer switches to item 0 before the 400 ms pass. The
        // queue being empty afterwards shows that the pending store launch was dropped when the
        // map left.
        map.clickMarker(ground.get(0));
        clickDrawerItem(mall, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(mall).getNextStartedActivity());
    }

    @Test
    public void j12TheStoreOffersListComesBackWithItsView() {
        MallsActivity mall = openMall();
        row(root(mall), 0).performClick();
        MallStoreActivity store = open(mall, MallStoreActivity.class);
        ((ViewPager) store.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> rows(root(store)).size() == 10);
        // If several offers fragments are present, the loop keeps the last one.
        Fragment offers = null;
        for (Fragment page : store.getSupportFragmentManager().getFragments()) {
            if (page instanceof MallStoreOffersFragment) {
                offers = page;
            }
        }
        // commitNow applies each transaction at once, so detaching and then attaching destroys the
        // fragment's view and builds it again before the wait.
        store.getSupportFragmentManager().beginTransaction().detach(offers).commitNow();
        store.getSupportFragmentManager().beginTransaction().attach(offers).commitNow();
        // offers is assigned again in the loop, so the lambda cannot capture it. This copy is
        // final in effect.
        Fragment shown = offers;
        // The rows are read from the fragment's own new view, so the list has to refill its
        // rebuilt view and not the one it had before.
        waitFor(() -> rows(shown.getView()).size() == 10);
    }

    @Test
    public void j12TheStorePageShowsAboutItsMapAndItsOffers() {
        MallsActivity mall = openMall();
        row(root(mall), 0).performClick();
        MallStoreActivity store = open(mall, MallStoreActivity.class);
        assertEquals("Harbour Point Mall", store.getTitle().toString());
        assertEquals("Urban Threads", ((TextView) store.findViewById(R.id.storeNameTextView)).getText().toString());
        store.findViewById(R.id.phoneNumberTextView).performClick();
        // The phone number starts a dial intent. The email click goes through a chooser, so only
        // the action is checked.
        assertEquals(Intent.ACTION_DIAL, shadowOf(store).getNextStartedActivity().getAction());
        store.findViewById(R.id.emailTextView).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(store).getNextStartedActivity().getAction());

        store.findViewById(R.id.showOnMapTextView).performClick();
        MallStoreMapActivity storeMap = open(store, MallStoreMapActivity.class);
        // The store map activity's first fragment holds the map, and it shows only one marker, for
        // this store.
        GoogleMap map = mapOf(storeMap.getSupportFragmentManager().getFragments().get(0));
        waitFor(() -> map.getMarkers().size() == 1);

        ((ViewPager) store.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> rows(root(store)).size() == 10);
        String first = rows(root(store)).get(0);
        row(root(store), 0).performClick();
        MallStoreOffersDetailActivity offer = open(store, MallStoreOffersDetailActivity.class);
        waitFor(() -> ((TextView) offer.findViewById(R.id.offerTitleTextView)).getText().length() > 0);
        assertEquals(first, ((TextView) offer.findViewById(R.id.offerTitleTextView)).getText().toString());
    }
}
