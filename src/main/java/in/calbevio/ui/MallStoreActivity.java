/*
 * Shows one store inside a mall as a two-tab pager, About and Offers. onCreate loads the store
 * logo with Picasso when a logo URL is passed and sets the title. It then gives both tab fragments
 * the intent's extras Bundle as arguments, and setupViewPager binds them to the tab strip. Each
 * onResume reports a screen view built from the store and mall names.
 */
package in.calbevio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import in.calbevio.CalbeVioApplication;
import in.calbevio.R;
import in.calbevio.fragments.MallStoreActivity.MallStoreOffersFragment;
import in.calbevio.fragments.MallStoreActivity.StoreAboutFragment;
import in.calbevio.ui.adapters.ViewPagerAdapter;
import in.calbevio.ui.widgets.PagerSlidingTabStrip;

import java.util.ArrayList;

public class MallStoreActivity extends ActionBarActivity {

	public static final String tag = MallStoreActivity.class.getSimpleName();
	private ArrayList<Fragment> mFragments;
	private String[] mTabTitles;
	private ViewPager mViewPager;
	private ImageView mStoreLogoImageView;
	private String mStoreLogo;
	private String mMallName;
	private String mStoreName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_store);

		mStoreLogoImageView = (ImageView) findViewById(R.id.storeLogoImageView);
		// Tab titles pair with mFragments by index: About at 0, Offers at 1.
		mTabTitles = new String[] { "About", "Offers" };

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			if (bundle.containsKey("logo")) {
				mStoreLogo = bundle.getString("logo");
				// Picasso loads the image asynchronously, so the logo appears after onCreate
				// returns.
				Picasso.with(this).load(mStoreLogo).into(mStoreLogoImageView);
			}
			mMallName = bundle.getString("mall_name");
			mStoreName = bundle.getString("name");

			// The title is set to the mall name only when both names are present; otherwise the
			// activity keeps its default title.
			if (mMallName != null && mStoreName != null) {
				setTitle(mMallName);
			}
		}

		mFragments = new ArrayList<Fragment>();

		StoreAboutFragment storeAboutFragment = new StoreAboutFragment();
		// Both fragments share the same Bundle, which is null when the intent carried no extras.
		storeAboutFragment.setArguments(bundle);
		mFragments.add(storeAboutFragment);

		MallStoreOffersFragment storeOffersFragment = new MallStoreOffersFragment();
		storeOffersFragment.setArguments(bundle);
		mFragments.add(storeOffersFragment);

		setupViewPager();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void setupViewPager() {
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(
				getSupportFragmentManager(), mFragments, mTabTitles);
		mViewPager.setAdapter(viewPagerAdapter);

		pagerSlidingTabStrip.setViewPager(mViewPager);

		// With only two pages, a limit of 3 keeps both fragments alive.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPageMargin(16);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		switch (item.getItemId()) {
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
	protected void onResume() {
		super.onResume();
		sendGoogleAnalyticsInfo();
	}
	
	private void sendGoogleAnalyticsInfo() {
		// For store "A" in mall "B" this gives "A, B store page."; a missing name appears as
		// "null".
		String name = mStoreName + ", " + mMallName + " store page."; 
		Log.d(tag, "Analytics: " + name);
		Tracker t = ((CalbeVioApplication) getApplication())
				.getTracker(CalbeVioApplication.TrackerName.APP_TRACKER);
		t.setScreenName(name);
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
