/*
 * Fills the drawer each time setContentView is called, with one item per getNavDrawerTitles entry.
 * A click passes the item's index to onNavDrawerItemClicked, which highlights it and closes the
 * drawer. The city entry starts CitiesActivity for a result, and a matching result is passed on to
 * listeners as a local broadcast.
 */
package in.calbevio.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.calbevio.R;

/**
 * The home screen's navigation drawer: one item per tab, whose index is the tab's, and the current
 * city entry, which opens CitiesActivity. The chosen city comes back as CHANGE_CITY and goes out as
 * the local broadcast "city_changed".
 */
public abstract class BaseActivity extends ActionBarActivity {

    /**
     * Serves as both the request code and the result code that onActivityResult expects.
     */
    public static final int CHANGE_CITY = 1;

    private static final String[] NAV_DRAWER_TITLES = {"Malls", "Events", "Offers", "Categories", "Map", "Settings"};

    protected DrawerLayout mDrawerLayout;
    protected View[] mNavDrawerItemViews;

    /**
     * Subclasses override this to change the items. It is read during setContentView, so its
     * values must be ready by then.
     */
    protected String[] getNavDrawerTitles() {
        return NAV_DRAWER_TITLES;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The drawer is built after the layout is set, because setupNavDrawer looks up views in
        // that layout. Subclasses must call setContentView before they use mDrawerLayout or
        // mNavDrawerItemViews.
        super.setContentView(layoutResID);
        setupNavDrawer();
    }

    private void setupNavDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ViewGroup itemsList = (ViewGroup) findViewById(R.id.navdrawer_items_list);
        String[] titles = getNavDrawerTitles();
        mNavDrawerItemViews = new View[titles.length];
        for (int i = 0; i < titles.length; i++) {
            final int itemId = i;
            // Inflated with attachToRoot false so the list's layout params apply, then added
            // explicitly below.
            View view = getLayoutInflater().inflate(R.layout.navdrawer_item, itemsList, false);
            ((TextView) view.findViewById(R.id.titleTextView)).setText(titles[i]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavDrawerItemClicked(itemId);
                }
            });
            itemsList.addView(view);
            mNavDrawerItemViews[i] = view;
        }

        View currentCity = findViewById(R.id.currentCity);
        // Layouts without a current-city view simply get no city entry.
        if (currentCity != null) {
            currentCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(BaseActivity.this, CitiesActivity.class), CHANGE_CITY);
                }
            });
        }
    }

    protected void setSelectedNavDrawerItem(int itemId) {
        // Exactly one item is selected and coloured. For example, itemId 2 selects the third item
        // and colours it colorPrimary, while the others turn black. An index outside the range
        // selects none.
        for (int i = 0; i < mNavDrawerItemViews.length; i++) {
            mNavDrawerItemViews[i].setSelected(i == itemId);
            ((TextView) mNavDrawerItemViews[i].findViewById(R.id.titleTextView)).setTextColor(
                    getResources().getColor(i == itemId ? R.color.colorPrimary : android.R.color.black));
        }
    }

    /**
     * The index is the item's position in getNavDrawerTitles.
     */
    protected void onNavDrawerItemClicked(int itemId) {
        setSelectedNavDrawerItem(itemId);
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal 1. The usual RESULT_OK is -1, so CitiesActivity has to finish with
        // CHANGE_CITY as its result code for the broadcast to go out.
        if (requestCode == CHANGE_CITY && resultCode == CHANGE_CITY) {
            Intent intent = new Intent("city_changed");
            intent.putExtra("city", data.getStringExtra("city"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
