/*
 * Hosts a search screen for one mall, with four result tabs, and passes each query change on to
 * them. onCreate reads the mall id and name from the intent extras and builds four result
 * fragments that all receive the same extras Bundle as arguments. setupViewPager then binds those
 * fragments to a tabbed ViewPager. Once the options menu creates the SearchView, each text change
 * goes out as a local broadcast and, for terms of three or more characters, as an analytics event.
 * Each onResume also records a screen view named after the mall.
 */
package in.calbevio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.calbevio.CalbeVioApplication;
import in.calbevio.R;
import in.calbevio.fragments.MallSearchActivity.MallCategoriesSearchResultFragment;
import in.calbevio.fragments.MallSearchActivity.MallEventSearchResultsFragment;
import in.calbevio.fragments.MallSearchActivity.MallOffersSearchResultsFragment;
import in.calbevio.fragments.MallSearchActivity.MallStoresSearchResultsFragment;
import in.calbevio.ui.adapters.ViewPagerAdapter;
import in.calbevio.ui.widgets.PagerSlidingTabStrip;

import java.util.ArrayList;

public class MallSearchActivity extends ActionBarActivity implements SearchView.OnQueryTextListener {

	public static final String tag = MallSearchActivity.class.getSimpleName();
	private SearchView mSearchView;
	/**
	 * Titles pair with mFragments by index, so this order must match the order in which onCreate
	 * adds the fragments.
	 */
	private String[] mTabTitles = {"Stores", "Offers", "Events", "Categories"};
	private ArrayList<Fragment> mFragments;
	private KenBurnsView mKenBurnView;
	private ViewPager mViewPager;
	private String mMallId;
	private String mMallName;
	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_x_search);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			if (mBundle.containsKey("id")) {
				mMallId = mBundle.getString("id");
			}
			if (mBundle.containsKey("name")) {
				mMallName = mBundle.getString("name");
			}
		}

		// If the intent carried no extras, mBundle is null and every fragment gets null arguments.
		mFragments = new ArrayList<Fragment>();
		MallStoresSearchResultsFragment mallStoresSearchResultsFragment = new MallStoresSearchResultsFragment();
		mallStoresSearchResultsFragment.setArguments(mBundle);
		mFragments.add(mallStoresSearchResultsFragment);
		
		MallOffersSearchResultsFragment mallOffersSearchResultsFragment = new  MallOffersSearchResultsFragment();
		mallOffersSearchResultsFragment.setArguments(mBundle);
		mFragments.add(mallOffersSearchResultsFragment);
		
		MallEventSearchResultsFragment mallEventSearchResultsFragment = new  MallEventSearchResultsFragment();
		mallEventSearchResultsFragment.setArguments(mBundle);
		mFragments.add(mallEventSearchResultsFragment);
		
		MallCategoriesSearchResultFragment mallCategoriesSearchResultFragment = new  MallCategoriesSearchResultFragment();
		mallCategoriesSearchResultFragment.setArguments(mBundle);
		mFragments.add(mallCategoriesSearchResultFragment);

		setupViewPager();
	}
	
	private void setupViewPager() {

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		// Header picture.
		mKenBurnView = (KenBurnsView) findViewById(R.id.header_picture);
		mKenBurnView.setImageResource(R.drawable.splash_bg);

		 ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mFragments, mTabTitles);
		 mViewPager.setAdapter(viewPagerAdapter);

		tabs.setViewPager(mViewPager);

		// A limit of 3 with four pages keeps every tab's fragment alive, whichever tab is shown.
		mViewPager.setOffscreenPageLimit(3);
		// The margin is in pixels, not density-independent units.
		mViewPager.setPageMargin(16);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mall_search, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// The view is shown expanded and focused so typing can start at once. The hint reads
		// "Search null" when no name extra was passed.
		mSearchView.setIconifiedByDefault(false);
		mSearchView.requestFocus();
		mSearchView.setQueryHint("Search " + mMallName);
		mSearchView.setOnQueryTextListener(this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			isHandled = true;
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView's default behavior; results
		// follow text changes instead.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// A broadcast goes out on every change, including the empty string after the field is
		// cleared. LocalBroadcastManager keeps it inside this app's process.
		Intent intent = new Intent("mall_search");
		intent.putExtra("search_term", query);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		sendMallSearchTerm(query);
		
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sendGoogleAnalyticsInfo();
	}
	
	private void sendGoogleAnalyticsInfo() {
		// The screen name joins the mall name and the search string resource. It is sent again on
		// every resume, such as when returning from a result screen.
		String name = mMallName + " " + getString(R.string.search);
		Log.d(tag, "Analytics: " + name);
		Tracker t = ((CalbeVioApplication) getApplication())
				.getTracker(CalbeVioApplication.TrackerName.APP_TRACKER);
		t.setScreenName(name);
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	private void sendMallSearchTerm(String searchTerm) {
		// Only terms of at least three characters are tracked: typing "s", "sh", "sho" sends one
		// event, for "sho", and each further keystroke sends another.
		if (searchTerm.length() >= 3) {
			String name = mMallName + " " + getString(R.string.search);
			Tracker t = ((CalbeVioApplication) getApplication())
					.getTracker(CalbeVioApplication.TrackerName.APP_TRACKER);
			// The category and label use the mall's search screen name, while the action carries
			// the raw term.
			t.send(new HitBuilders.EventBuilder()
			.setCategory(name)
			.setAction(searchTerm)
			.setLabel("Label : " + name)
			.build());
		}
	}
}
