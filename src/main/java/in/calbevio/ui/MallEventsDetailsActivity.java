/*
 * Swipeable detail pages for mall events, with the same setup as EventsDetailActivity. The page
 * count and starting page come as string extras "count" and "positions". This activity passes
 * itself as SwipeDataLoader to SwipePagerAdapter together with the extras bundle. Each call to
 * getFragment returns a new MallEventDetailFragment, and Up finishes the screen.
 */
package in.calbevio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import in.calbevio.R;
import in.calbevio.fragments.MallsActivity.MallEventDetailFragment;
import in.calbevio.interfaces.SwipeDataLoader;
import in.calbevio.ui.adapters.SwipePagerAdapter;

public class MallEventsDetailsActivity extends ActionBarActivity implements SwipeDataLoader {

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
                // A non-numeric or null value makes parseInt throw; without the key the count
                // stays 0 and no pages exist.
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
        // Built after the extras are parsed, so it gets the real count and the full bundle.
        mAdapter = new SwipePagerAdapter(this, mBundle, getSupportFragmentManager(), mCount);
        mViewPager.setAdapter(mAdapter);
        // Set after the adapter; ViewPager clamps a position outside the page range.
        mViewPager.setCurrentItem(mPosition);
        mViewPager.setOffscreenPageLimit(2);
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
        // A new instance on every call.
        return new MallEventDetailFragment();
    }
}
