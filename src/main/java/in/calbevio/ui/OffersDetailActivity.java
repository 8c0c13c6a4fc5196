/*
 * Shows offers one per page in a swipeable ViewPager. OffersAdapter passes the list size, the
 * tapped position and table names as string extras; this activity parses the count and start
 * position, and SwipePagerAdapter asks getFragment for an OfferDetailFragment per page, giving
 * each the extras with its own "_id". The up button closes the screen.
 */
package in.calbevio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import in.calbevio.R;
import in.calbevio.fragments.OfferDetailFragment;
import in.calbevio.interfaces.SwipeDataLoader;
import in.calbevio.ui.adapters.SwipePagerAdapter;

public class OffersDetailActivity extends ActionBarActivity implements SwipeDataLoader {

    private ViewPager mViewPager;
    private SwipePagerAdapter mAdapter;
    private int mCount;
    private int mPosition;
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_swipe);

        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            if (mBundle.containsKey("count")) {
                // The extras arrive as strings and are parsed here; a missing key leaves the count
                // or position at 0.
                mCount = Integer.parseInt(mBundle.getString("count"));
            }

            if (mBundle.containsKey("position")) {
                mPosition = Integer.parseInt(mBundle.getString("position"));
            }
        }

        setupViewPager();

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Passes this activity as the SwipeDataLoader, so every page comes from getFragment.
        mAdapter = new SwipePagerAdapter(this, mBundle, getSupportFragmentManager(), mCount);
        mViewPager.setAdapter(mAdapter);
        // Set after the adapter, so the tapped offer is the first page seen.
        mViewPager.setCurrentItem(mPosition);
        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.events, menu);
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
    public Fragment getFragment() {
        return new OfferDetailFragment();
    }

}
