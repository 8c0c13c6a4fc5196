/*
 * Shows one mall's screen: the launching intent's extras supply the mall name, logo URL and
 * per-section counts, a navigation drawer picks one of five content fragments, and a search button
 * opens MallSearchActivity with the same extras. onCreate reads the extras, installs a drawer
 * listener, shows tab 0 and then opens the drawer, and onPostCreate fills the drawer's count
 * labels. The overridden setTitle and the drawer listener share mTitleChangeFromActivity,
 * mDrawerClosedTitle and mTabBeforeDrawerOpened, so that while the drawer is open the action bar
 * shows the mall name and other titles are held back until it closes.
 */
package in.calbevio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import in.calbevio.R;
import in.calbevio.fragments.MallsActivity.MallCategoriesFragment;
import in.calbevio.fragments.MallsActivity.MallEventsFragment;
import in.calbevio.fragments.MallsActivity.MallMapFragment;
import in.calbevio.fragments.MallsActivity.MallOffersFragment;
import in.calbevio.fragments.MallsActivity.StoresByFloorTabFragment;

public class MallsActivity extends MallsBaseActivity implements View.OnClickListener {

    private String mMallName;
    private String mMallLogo;

    private Bundle mBundle;

    /**
     * -1 matches no tab, so the first displayTab(0) call builds a fragment.
     */
    private int mCurrentTab = -1;
    private ImageButton mSearchImageButton;

    private String mStoreCount;
    private String mCategoriesCount;
    private String mEventsCount;
    private String mOffersCount;

    /**
     * One-shot flag: when true, the next setTitle call is shown at once even with the drawer open,
     * and the flag is then cleared.
     */
    private boolean mTitleChangeFromActivity;

    /**
     * Title requested while the drawer was open, put back by onDrawerClosed.
     */
    private String mDrawerClosedTitle;
    private int mTabBeforeDrawerOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mall);

        // This one extras bundle becomes the arguments of every tab fragment and the extras of the
        // search screen.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            if (mBundle.containsKey("name")) {
                mMallName = mBundle.getString("name");
                // Set before setTitle so the mall name is shown rather than held back.
                mTitleChangeFromActivity = true;
                setTitle(mMallName);
            }
            if (mBundle.containsKey("logo")) {
                mMallLogo = mBundle.getString("logo");

                // mImageView is inherited from MallsBaseActivity, and Picasso loads the logo URL
                // into it asynchronously.
                mImageView = (ImageView) findViewById(R.id.mallsImageView);
                Picasso.with(this).load(mMallLogo).into(mImageView);
            }

            mStoreCount = mBundle.getString("store_count");
            mCategoriesCount = mBundle.getString("category_count");
            mEventsCount = mBundle.getString("event_count");
            mOffersCount = mBundle.getString("offer_count");
        }

        //noinspection ConstantConditions
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // The listener is attached before openDrawer below, so the initial opening also runs
        // onDrawerOpened.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
            }

            @Override
            public void onDrawerOpened(View view) {
                mTitleChangeFromActivity = true;
                setTitle(mMallName);

                // Remembered so onDrawerClosed can tell whether a drawer item switched tabs while
                // it was open.
                mTabBeforeDrawerOpened = mCurrentTab;
            }

            @Override
            public void onDrawerClosed(View view) {
                // The held-back title is restored only when the same tab is still showing; after a
                // tab switch it is not applied here.
                if (mTabBeforeDrawerOpened == mCurrentTab) {
                    mTitleChangeFromActivity = true;
                    setTitle(mDrawerClosedTitle);
                }
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });

        // Shown before the drawer opens, so onDrawerOpened records tab 0 as
        // mTabBeforeDrawerOpened.
        displayTab(0);

        mDrawerLayout.openDrawer(Gravity.START);

        mSearchImageButton = (ImageButton) findViewById(R.id.searchImageButton);
        mSearchImageButton.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Item 0 matches the stores tab shown in onCreate; the count labels are filled after
        // super.onPostCreate from the strings read in onCreate.
        setSelectedNavDrawerItem(0);
        updateNavDrawerItemCount();
    }

    /**
     * Drawer items 0 to 3 match stores, categories, events and offers, in the same order as
     * displayTab; item 4, the map, gets no count.
     */
    private void updateNavDrawerItemCount() {
        TextView storeCountTextView = (TextView) mNavDrawerItemViews[0].findViewById(R.id.countTextView);
        storeCountTextView.setText(mStoreCount);

        TextView categoryCountTextView = (TextView) mNavDrawerItemViews[1].findViewById(R.id.countTextView);
        categoryCountTextView.setText(mCategoriesCount);

        TextView eventCountTextView = (TextView) mNavDrawerItemViews[2].findViewById(R.id.countTextView);
        eventCountTextView.setText(mEventsCount);

        TextView offerCountTextView = (TextView) mNavDrawerItemViews[3].findViewById(R.id.countTextView);
        offerCountTextView.setText(mOffersCount);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles set by the activity bypass the hold-back and reset the flag, so a later title set
        // while the drawer is open is stored instead of shown.
        if (mTitleChangeFromActivity) {
            super.setTitle(title);
            mTitleChangeFromActivity = false;
        } else if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            // Keep the title to restore it once the drawer closes.
            //noinspection ConstantConditions
            mDrawerClosedTitle = title.toString();
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * A repeat of the current tab is ignored, so reselecting it doesn't rebuild the fragment.
     * Positions 0 to 4 map to stores by floor, categories, events, offers and map; any other
     * position builds nothing but still becomes mCurrentTab.
     */
    private void displayTab(int position) {
        if (mCurrentTab != position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new StoresByFloorTabFragment();
                    fragment.setArguments(mBundle);
                    replaceFragment(fragment);
                    break;
                case 1:
                    fragment = new MallCategoriesFragment();
                    fragment.setArguments(mBundle);
                    replaceFragment(fragment);
                    break;
                case 2:
                    fragment = new MallEventsFragment();
                    fragment.setArguments(mBundle);
                    replaceFragment(fragment);
                    break;
                case 3:
                    fragment = new MallOffersFragment();
                    fragment.setArguments(mBundle);
                    replaceFragment(fragment);
                    break;
                case 4:
                    fragment = new MallMapFragment();
                    fragment.setArguments(mBundle);
                    replaceFragment(fragment);
                    break;
            }
            mCurrentTab = position;
        }
    }

    private void replaceFragment(Fragment fragment) {
        // Replaces whatever fragment is in R.id.container; no back stack entry is added, so Back
        // doesn't step through earlier tabs.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    @Override
    protected void onNavDrawerItemClicked(int itemId) {
        // The drawer item id is used directly as the tab position.
        super.onNavDrawerItemClicked(itemId);
        displayTab(itemId);
    }

    @Override
    protected void onDestroy() {
        // Pending Crouton messages are cancelled before the activity is torn down.
        Crouton.cancelAllCroutons();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hands over the mall's extras so the search screen works on the same mall.
            case R.id.searchImageButton:
                Intent intent = new Intent(this, MallSearchActivity.class);
                intent.putExtras(mBundle);
                startActivity(intent);
                break;
        }
    }

}
