/*
 * Swipeable detail pages for events. The count of pages and the starting page arrive as string
 * extras "count" and "positions" and are parsed to ints. The whole extras bundle and this activity
 * go to SwipePagerAdapter, and this activity, as SwipeDataLoader, hands out a new
 * EventDetailFragment from getFragment. Up in the action bar finishes the screen.
 */
package in.calbevio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import in.calbevio.R;
import in.calbevio.fragments.EventDetailFragment;
import in.calbevio.interfaces.SwipeDataLoader;
import in.calbevio.ui.adapters.SwipePagerAdapter;

public class EventsDetailActivity extends ActionBarActivity implements SwipeDataLoader {

    private SwipePagerAdapter mAdapter;
    private ViewPager mViewPager;
    private int mCount;
    private int mPosition;
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe);
        mBundle = getIntent().getExtras();
        if(mBundle != null) {
            if(mBundle.containsKey("count")) {
                // parseInt throws NumberFormatException for a non-numeric or null value; a missing
                // key leaves the count at 0, and the pager is then empty.
                mCount = Integer.parseInt(mBundle.getString("count"));
            }
            if(mBundle.containsKey("positions")){
                mPosition = Integer.parseInt(mBundle.getString("positions"));
            }
        }
        setupViewPager();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Runs after the extras are read, so the adapter gets the parsed count and the same
        // bundle.
        mAdapter = new SwipePagerAdapter(this, mBundle, getSupportFragmentManager(), mCount);
        mViewPager.setAdapter(mAdapter);
        // Must follow setAdapter; before that there are no pages to select. ViewPager clamps a
        // position outside 0..count-1.
        mViewPager.setCurrentItem(mPosition);
        // Keeps two pages on each side of the current one in memory.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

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
        return new EventDetailFragment();
    }
}
