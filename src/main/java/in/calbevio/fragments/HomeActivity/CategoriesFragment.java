/*
 * Shows a grid of shopping categories for the current city, first from cached rows in a
 * CategoriesManager cursor and then from a CategoriesAsync task, which is handed this fragment as
 * its DataLoader. The city id comes from the saved preferences, or falls back to id 1. A local
 * "city_changed" broadcast carrying city JSON replaces the city, retitles the activity and reloads
 * both the cache and the network data. mLocalData records whether cached rows are on screen, and
 * it decides whether the offline and no-data paths replace the grid with a message. The receiver
 * is registered in onCreate and unregistered in onDestroy, which also cancels the running task.
 */
package in.calbevio.fragments.HomeActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import in.calbevio.CalbeVioApplication;
import in.calbevio.R;
import in.calbevio.async.CategoriesAsync;
import in.calbevio.database.CategoriesManager;
import in.calbevio.interfaces.DataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.pojos.City;
import in.calbevio.preferences.CalbeVioPreferences;
import in.calbevio.ui.adapters.CategoriesAdapter;
import in.calbevio.widgets.MultiSwipeRefreshLayout;

public class CategoriesFragment extends Fragment implements DataLoader {


    public static final String tag = CategoriesFragment.class.getSimpleName();
    public static final String mGA_TAG = "Categories";

    private CategoriesAdapter mAdapter;
    private MultiSwipeRefreshLayout mSwipeRefreshLayout;
    private GridView mGridView;
    private CategoriesAsync mAsyncTask;
    private ProgressBar mProgressBar;
    private TextView mEmptyView;
    private CategoriesManager mManager;
    private CalbeVioPreferences mPreferences;
    private boolean mLocalData = false;
    /**
     * Used as a string key for both the cache query and the network task; for example, id 1
     * becomes "1".
     */
    private int mCityId = 1;
    /**
     * Only the broadcast receiver updates this, so it feeds only the title set on a city change.
     */
    private String mCityName = "Mumbai";
    private City mCity;
    /**
     * Parses the "city" extra as a City, moves the id and name into the fields, and reloads
     * categories for it.
     */
    private BroadcastReceiver mCityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cityJson = intent.getStringExtra("city");
            Gson gson = new Gson();

            mCity = gson.fromJson(cityJson, City.class);
            mCityId = mCity.getId();
            mCityName = mCity.getName();
            Log.i(tag, cityJson);

            Activity activity = getActivity();

            // The activity is null once the fragment is detached, so the title is skipped then,
            // but the reload still runs.
            if(activity != null) {
                activity.setTitle(mCityName + " Categories");
            }

            getCityCategories();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mManager = new CategoriesManager("Categories");
        mPreferences = new CalbeVioPreferences(getActivity());

        getActivity().setTitle(getString(R.string.categories));
        sendGoogleAnalyticsInfo();
        // Matched by the unregister call in onDestroy, so the receiver lives from creation to
        // destruction rather than with the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCityBroadcastReceiver, new IntentFilter("city_changed"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mGridView = (GridView) view.findViewById(android.R.id.list);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mEmptyView = (TextView) view.findViewById(android.R.id.empty);
        mGridView.setEmptyView(mEmptyView);

        // Lets a pull start a refresh from both the grid and the empty message, so an empty screen
        // can still be refreshed.
        mSwipeRefreshLayout.setSwipeableChildren(android.R.id.list, android.R.id.empty);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(NetworkManager.isConnectedToInternet(getActivity())) {
                    executeAsyncTask();
                } else {
                    // With no network no task will end the refresh, so the spinner is stopped here
                    // by hand.
                    onNoInternet();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mProgressBar.setVisibility(View.VISIBLE);

        // Order matters: the city id must be set before loadLocalData queries by it, and
        // loadLocalData sets mLocalData, which getFirstPageData reads.
        setDefaultCity();
        loadLocalData();
        getFirstPageData();
    }

    /**
     * Reads the saved city JSON; an empty or null value gives the Mumbai title and id 1. mCityName
     * is left as it is.
     */
    private void setDefaultCity() {
        String cityJson = mPreferences.getCurrentCity();

        if (!TextUtils.isEmpty(cityJson)) {
            Gson gson = new Gson();

            mCity = gson.fromJson(cityJson, City.class);
            mCityId = mCity.getId();
            getActivity().setTitle(mCity.getName() + " Categories");
        } else {
            getActivity().setTitle("Mumbai Categories");
            mCityId = 1;
        }
    }

    @Override
    public void onNoInternet() {
        Crouton.makeText(getActivity(), getString(R.string.no_internet), Style.ALERT, (ViewGroup) getView()).show();
    }

    @Override
    public void onNoData() {
        // Results can arrive after the fragment has left its activity, so the views are only
        // touched while it is added.
        if(isAdded()) {
            mSwipeRefreshLayout.setRefreshing(false);
            // When cached rows are showing they stay on screen; only without a cache is the grid
            // swapped for the no-data text.
            if(!mLocalData) {
                mProgressBar.setVisibility(View.GONE);
                mGridView.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setText(R.string.no_data_categories);
            }
        }
    }

    @Override
    public void getFirstPageData() {
        // Offline with a cache does nothing, so the cached grid stays as the final display.
        if(NetworkManager.isConnectedToInternet(getActivity())) {
            executeAsyncTask();
        } else if(!mLocalData){
            onNoLocalData();
        }
    }

    @Override
    public void setFirstPageData(Cursor cursor) {
        if(isAdded()) {
            // An empty result closes its cursor and leaves the current grid untouched, so a cache
            // on screen is not wiped by a zero-row response.
            if (cursor.getCount() > 0) {
                setCursor(cursor);
            } else {
                cursor.close();
            }
        }
    }

    @Override
    public void setCursor(Cursor cursor) {
        // Both cache and network results end here; the first call makes the adapter, and later
        // calls swap cursors, and CursorAdapter.changeCursor closes the old one.
        mProgressBar.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        mGridView.setVisibility(View.VISIBLE);
        if(mAdapter == null) {
            mAdapter = new CategoriesAdapter(getActivity(), R.layout.grid_item_mall_categories, cursor, new String[0], new int[0], 0);
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(cursor);
            // A grid view made again while this fragment was kept has no adapter yet.
            if (mGridView.getAdapter() != mAdapter) {
                mGridView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void loadLocalData() {
        Cursor cursor = mManager.getCursor(mCityId+"");
        // With rows, the cursor passes to the adapter; with none, it is closed here and mLocalData
        // is set false.
        if(cursor.getCount() > 0) {
            setCursor(cursor);
            mLocalData = true;
        } else {
            mLocalData = false;
            cursor.close();
        }
    }

    @Override
    public void onNoLocalData() {
        // Reached only offline with no cached rows; it hides the progress bar and grid and sets
        // the cache-missing message.
        mProgressBar.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        mEmptyView.setText(getString(R.string.no_local_categories));
    }

    @Override
    public void executeAsyncTask() {
        // Each call cancels the task before it, whose late result could be an older city's, so
        // onDestroy has only the latest task to cancel.
        if(mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        mAsyncTask = new CategoriesAsync(this);
        // From Honeycomb on, the thread pool executor lets this task run beside other AsyncTasks
        // rather than waiting in the serial queue; the city id is passed as a string.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCityId+"");
        else
            mAsyncTask.execute(mCityId+"");

    }

    @Override
    public void somethingWentWrong() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCityBroadcastReceiver);
        if(mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
    }


    /**
     * Sends one screen-view hit under the "Categories" screen name on the application tracker,
     * once per onCreate.
     */
    private void sendGoogleAnalyticsInfo() {
        Log.d(tag, "Analytics: Categories");

        CalbeVioApplication application = (CalbeVioApplication) getActivity().getApplication();
        Tracker tracker = application.getTracker(CalbeVioApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(mGA_TAG);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * mLocalData is reset so the new city's cache alone decides it; the grid is hidden behind the
     * progress bar until loadLocalData or the task brings rows. The task starts without a
     * connectivity check.
     */
    private void getCityCategories() {
        mGridView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mLocalData = false;
        loadLocalData();
        executeAsyncTask();
    }

}
