/*
 * Supplies a fixed number of pages to a ViewPager, asking the SwipeDataLoader for a fresh fragment
 * per page and giving it its own copy of the shared bundle with a page-specific "_id".
 */
package in.calbevio.ui.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.calbevio.interfaces.SwipeDataLoader;

public class SwipePagerAdapter extends FragmentPagerAdapter {

    private Bundle mBundle;
    private int mCount;
    private SwipeDataLoader mSwipeDataLoader;

    public SwipePagerAdapter(SwipeDataLoader swipeDataLoader, Bundle bundle, FragmentManager fm, int count) {
        super(fm);

        mBundle = bundle;
        mCount = count;
        mSwipeDataLoader = swipeDataLoader;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mSwipeDataLoader.getFragment();

        // Pages are numbered from 0 but ids from 1: page 0 gets "_id" "1" and page 4 gets "5".
        int id = position + 1;

        // Add the _id to the fragment.
        Bundle bundle = (Bundle) mBundle.clone();
        bundle.putString("_id", "" + id);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed when the adapter is built, so the pager never shows more pages than this.
        return mCount;
    }

}
