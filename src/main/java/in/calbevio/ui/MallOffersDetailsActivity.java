/*
 * Shows mall offer details as swipeable pages. onCreate reads the page count, starting position
 * and mall name from the launching intent's extras. setupViewPager then builds a SwipePagerAdapter
 * from the same extras and count, passing this activity as its SwipeDataLoader, and getFragment
 * returns a new MallOfferDetailFragment on each call.
 */
package in.calbevio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import in.calbevio.R;
import in.calbevio.fragments.MallsActivity.MallOfferDetailFragment;
import in.calbevio.interfaces.SwipeDataLoader;
import in.calbevio.ui.adapters.SwipePagerAdapter;

public class MallOffersDetailsActivity extends ActionBarActivity implements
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
			// The count and position extras must be numeric Strings. A missing key leaves the
			// field at 0, while a non-numeric value makes Integer.parseInt throw.
			if (mBundle.containsKey("count")) {
				mCount = Integer.parseInt(mBundle
						.getString("count"));
			}
			if (mBundle.containsKey("positions")) {
				mPosition = Integer.parseInt(mBundle
						.getString("positions"));
			}
			String name = mBundle.getString("mall_name");
			if (name != null) {
				setTitle("Offers at " + name);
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

		// ViewPager clamps the index to the adapter's range, so a position of 7 with a count of 5
		// opens the last page.
		mViewPager.setCurrentItem(mPosition);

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
		return new MallOfferDetailFragment();
	}
}
