/*
 * Shows a store's offers as swipeable detail pages. onCreate reads the page count, starting
 * position, and store and mall names from the intent extras. setupViewPager hands the extras and
 * count to a SwipePagerAdapter, with this activity as its SwipeDataLoader, and getFragment returns
 * a new MallStoreOfferDetailFragment on each call.
 */
package in.calbevio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import in.calbevio.R;
import in.calbevio.fragments.detail.MallStoreOfferDetailFragment;
import in.calbevio.interfaces.SwipeDataLoader;
import in.calbevio.ui.adapters.SwipePagerAdapter;

public class MallStoreOffersDetailActivity extends ActionBarActivity implements
		SwipeDataLoader {

	private ViewPager mViewPager;

	private SwipePagerAdapter mAdapter;

	private Bundle mBundle;

	private int mCount;

	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swipe);

		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			if (mBundle.containsKey("count")) {
				mCount = Integer.parseInt(mBundle
						.getString("count"));
			}
			if (mBundle.containsKey("positions")) {
				mPosition = Integer.parseInt(mBundle
						.getString("positions"));
			}
			String mallName = mBundle
					.getString("mall_name");
			String name = mBundle.getString("store_name");

			// For store "A" at mall "B" the title is "Offers at A, B"; if either name is missing,
			// the default title stays.
			if (mallName != null && name != null) {
				setTitle("Offers at " + name + ", " + mallName);
			}
		}

		setupViewPager();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void setupViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		mAdapter = new SwipePagerAdapter(this, mBundle,
				getSupportFragmentManager(), mCount);
		mViewPager.setAdapter(mAdapter);

		mViewPager.setCurrentItem(mPosition);

		// Up to two pages on each side of the current one stay in memory, so nearby offers are
		// ready when the user swipes.
		mViewPager.setOffscreenPageLimit(2);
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
	public Fragment getFragment() {
		return new MallStoreOfferDetailFragment();
	}
}
