/*
 * Checks the app-wide and per-mall search screens end to end. Each test starts HomeActivity, opens
 * a search screen from the intent Home started, types queries into that screen's SearchView and
 * waits for the expected ViewPager tab to fill. Rows are tapped through views bound from the
 * list's adapter, and the intents they start are checked or opened as the next screen. The last
 * test waits on a fragment's private task by reflection.
 */
package in.calbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import in.calbevio.fragments.MallSearchActivity.MallStoresSearchResultsFragment;
import in.calbevio.ui.CitySearchActivity;
import in.calbevio.ui.HomeActivity;
import in.calbevio.ui.MallOffersDetailsActivity;
import in.calbevio.ui.MallSearchActivity;
import in.calbevio.ui.MallStoreActivity;
import in.calbevio.ui.MallsActivity;
import in.calbevio.ui.StoresByCategoryActivity;
import in.calbevio.ui.adapters.ViewPagerAdapter;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** App search (J14) and mall search (J11), typed into the action bar's SearchView. */
public class SearchJobsTest extends StubServerTest {

    /**
     * getNextStartedActivity removes the intent from Robolectric's queue, so each started screen
     * is opened once; the activity is built from that same intent so its extras arrive, and no
     * started intent fails with NullPointerException at getComponent.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> rows(home.getWindow().getDecorView()).size() == 2);
        return home;
    }

    /** The action bar's SearchView, from the screen's own options menu. */
    private static SearchView searchView(Activity activity) {
        // The screen's own onCreateOptionsMenu fills a new MenuBuilder, so the SearchView returned
        // carries whatever listeners and hint that method sets.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
    }

    /** The page of tab i of a search screen. */
    private static View tab(Activity activity, int i) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // The page comes from the fragment getItem(i) returns, so this finds the shown page only
        // if the adapter hands back its existing fragments; a fragment with no view yet gives
        // null.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    @Test
    public void j14TheAppSearchFillsEachTabAndItsRowsOpenTheirScreens() {
        HomeActivity home = startHome();
        // Passing the search item's id to onOptionsItemSelected starts CitySearchActivity.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        CitySearchActivity search = open(home, CitySearchActivity.class);
        SearchView searchView = searchView(search);
        ViewPager pager = (ViewPager) search.findViewById(R.id.viewPager);
        // These five titles fix the indexes used below: 0 malls, 1 stores, 2 offers, 3 events, 4
        // categories.
        assertEquals(List.of("Malls", "Stores", "Offers", "Events", "Categories"),
                List.of(0, 1, 2, 3, 4).stream().map(i -> pager.getAdapter().getPageTitle(i).toString()).toList());

        // With submit false only the text changes, so the results come from the screen's handling
        // of query changes, not of a submitted query.
        searchView.setQuery("Harbour Point", false);
        waitFor(() -> rows(tab(search, 0)).size() == 1);
        // row() binds a new view for position 0, so performClick reaches only listeners the
        // adapter set on the row itself, not a list item-click listener.
        row(tab(search, 0), 0).performClick();
        Intent mall = shadowOf(search).getNextStartedActivity();
        assertEquals(MallsActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("19.0176", mall.getStringExtra("latitude"));
        assertEquals("72.8302", mall.getStringExtra("longitude"));

        searchView.setQuery("urban", false);
        waitFor(() -> rows(tab(search, 1)).size() == 1);
        row(tab(search, 1), 0).performClick();
        Intent store = shadowOf(search).getNextStartedActivity();
        assertEquals(MallStoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("Urban Threads", store.getStringExtra("name"));

        searchView.setQuery("fashion", false);
        waitFor(() -> rows(tab(search, 4)).size() == 1);
        row(tab(search, 4), 0).performClick();
        StoresByCategoryActivity stores = open(search, StoresByCategoryActivity.class);
        waitFor(() -> rows(stores.getWindow().getDecorView()).size() == 3);

        searchView.setQuery("zzz", false);
        // With no match anywhere, the offers tab shows its empty message in listTextView instead
        // of rows.
        waitFor(() -> "No matching results.".equals(((TextView) tab(search, 2).findViewById(R.id.listTextView)).getText().toString()));
    }

    @Test
    public void j11TheMallSearchFindsThatMallsOffersEventsAndCategories() {
        HomeActivity home = startHome();
        // The search button inside the first home row opens the mall search for that row's mall,
        // as the hint below shows.
        row(home.getWindow().getDecorView(), 0).findViewById(R.id.searchImageButton).performClick();
        MallSearchActivity search = open(home, MallSearchActivity.class);
        SearchView searchView = searchView(search);
        assertEquals("Search Harbour Point Mall", searchView.getQueryHint().toString());

        // In the mall search the tabs are 0 stores, 1 offers, 2 events, 3 categories.
        searchView.setQuery("Circuit", false);
        waitFor(() -> rows(tab(search, 0)).size() == 1);
        assertTrue(rows(tab(search, 0)).get(0).startsWith("Circuit House"));

        searchView.setQuery("Comedy Night", false);
        waitFor(() -> rows(tab(search, 2)).size() == 1);
        assertTrue(rows(tab(search, 2)).get(0).startsWith("Stand-up Comedy Night"));

        searchView.setQuery("Denim Week", false);
        waitFor(() -> rows(tab(search, 1)).size() == 1);
        row(tab(search, 1), 0).performClick();
        MallOffersDetailsActivity offer = open(search, MallOffersDetailsActivity.class);
        waitFor(() -> "Denim Week Special".equals(((TextView) offer.findViewById(R.id.offerTitleTextView)).getText().toString()));

        searchView.setQuery("foot", false);
        waitFor(() -> rows(tab(search, 3)).size() == 1);
        assertNotNull(rows(tab(search, 3)).get(0));
    }

    @Test
    public void j11ClearingTheSearchBeforeItsResultsKeepsThePrompt() throws Exception {
        HomeActivity home = startHome();
        row(home.getWindow().getDecorView(), 0).findViewById(R.id.searchImageButton).performClick();
        MallSearchActivity search = open(home, MallSearchActivity.class);
        SearchView searchView = searchView(search);
        searchView.setQuery("Circuit", false);
        // Clearing at once leaves the "Circuit" search running; the test checks that its late
        // result does not replace the prompt of the empty query.
        searchView.setQuery("", false);
        // The screen looks the same before and after the stale result lands, so the test waits on
        // the stores fragment's private mAsyncTask instead.
        Field task = MallStoresSearchResultsFragment.class.getDeclaredField("mAsyncTask");
        task.setAccessible(true);
        Object stores = ((ViewPagerAdapter) ((ViewPager) search.findViewById(R.id.viewPager)).getAdapter()).getItem(0);
        waitFor(() -> {
            try {
                // The field is null until a task is made; FINISHED is set only after onPostExecute
                // has run on the main looper.
                return task.get(stores) != null && ((AsyncTask<?, ?, ?>) task.get(stores)).getStatus() == AsyncTask.Status.FINISHED;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(View.VISIBLE, tab(search, 0).findViewById(R.id.listTextView).getVisibility());
        assertTrue(rows(tab(search, 0)).isEmpty());
    }
}
