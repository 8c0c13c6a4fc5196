/*
 * Search screen with five result tabs in a ViewPager under a tab strip and an animated header
 * image. onCreate reads an optional "city" extra, builds the tab fragments and wires the pager.
 * The action-bar SearchView then broadcasts every change of its text locally as action
 * "app_search" with extra "search_term". Any receiver registered for that action through
 * LocalBroadcastManager gets each keystroke.
 */
package in.calbevio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.flaviofaria.kenburnsview.KenBurnsView;

import in.calbevio.R;
import in.calbevio.fragments.search.CategoriesSearchResultFragment;
import in.calbevio.fragments.search.EventSearchResultsFragment;
import in.calbevio.fragments.search.MallsSearchResultsFragment;
import in.calbevio.fragments.search.OffersSearchFragment;
import in.calbevio.fragments.search.StoresSearchResultsFragment;
import in.calbevio.ui.adapters.ViewPagerAdapter;
import in.calbevio.ui.widgets.PagerSlidingTabStrip;

import java.util.ArrayList;

public class CitySearchActivity extends ActionBarActivity implements SearchView.OnQueryTextListener {

    private String mCityName;
    /**
     * Titles are matched to mFragments by index, so both must list the tabs in the same order.
     */
    private String[] mTabTitles = {"Malls", "Stores", "Offers", "Events", "Categories"};
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragments;
    private SearchView mSearchView;
    private KenBurnsView mKenBurnView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            if(bundle.containsKey("city")) {
                mCityName = bundle.getString("city");
            }
        }

        // Order must match mTabTitles: malls, stores, offers, events, categories.
        mFragments = new ArrayList<>();
        mFragments.add(new MallsSearchResultsFragment());
        mFragments.add(new StoresSearchResultsFragment());
        mFragments.add(new OffersSearchFragment());
        mFragments.add(new EventSearchResultsFragment());
        mFragments.add(new CategoriesSearchResultFragment());
        setupViewPager();
    }

    private void setupViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mKenBurnView = (KenBurnsView) findViewById(R.id.header_picture);
        mKenBurnView.setImageResource(R.drawable.splash_bg);
        PagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), mFragments, mTabTitles);
        mViewPager.setAdapter(adapter);
        tabs.setViewPager(mViewPager);
        // With five fragments the limit is 4, so every page stays alive off-screen rather than
        // being torn down when the user swipes away.
        mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
        // Gap between pages, in pixels.
        mViewPager.setPageMargin(16);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_city_search, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        // Shown expanded as a text field rather than as an icon, and focused at once so typing can
        // start directly.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.requestFocus();
        mSearchView.setQueryHint("Search malls, stores, offers, events, categories ...");
        mSearchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; results already
        // follow each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Sent on every change, including an empty string when the field is cleared, so listeners
        // also see the query being removed.
        Intent searchIntent = new Intent("app_search");
        searchIntent.putExtra("search_term", newText);
        LocalBroadcastManager.getInstance(CitySearchActivity.this).sendBroadcast(searchIntent);
        return false;
    }

}
