/*
 * Overrides the drawer titles. Because BaseActivity reads getNavDrawerTitles inside
 * setContentView, mall screens get these five items, indexed from 0 (Stores) to 4 (Map).
 */
package in.calbevio.ui;

import android.widget.ImageView;

/**
 * The mall screen's navigation drawer: Stores, Categories, Events, Offers and Map, whose indexes
 * are the mall screen's tabs; each item has a count.
 */
public abstract class MallsBaseActivity extends BaseActivity {

    private static final String[] NAV_DRAWER_TITLES = {"Stores", "Categories", "Events", "Offers", "Map"};

    protected ImageView mImageView;

    @Override
    protected String[] getNavDrawerTitles() {
        return NAV_DRAWER_TITLES;
    }
}
