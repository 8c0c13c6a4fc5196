/*
 * Shows offers for the current city in a pull-to-refresh list, first from rows cached by
 * OffersManager and then from a background OffersAsync fetch. When the view is created it reads
 * the saved city JSON, or falls back to id 1 titled Mumbai, shows any cached rows, then requests
 * page 1. The task is given this fragment, and the PaginatedDataLoader callbacks setFirstPageData,
 * onNoData and onNoInternet update the list, progress bar and empty text. A local "city_changed"
 * broadcast swaps the city, resets paging and reloads. mCityId, mPageNumber and mLocalData are
 * shared by all these paths, so the city must be set before any load.
 */
package in.calbevio.fragments.HomeActivity;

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
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import in.calbevio.CalbeVioApplication;
import in.calbevio.R;
import in.calbevio.async.OffersAsync;
import in.calbevio.database.OffersManager;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.pojos.City;
import in.calbevio.preferences.CalbeVioPreferences;
import in.calbevio.ui.adapters.OffersAdapter;

public class OffersFragment extends Fragment implements PaginatedDataLoader {

    /**
     * Log tag used by the analytics debug line.
     */
    public static final String tag = OffersFragment.class.getSimpleName();

    /**
     * Screen name sent to the analytics tracker, and logged, when the fragment is created.
     */
    public static final String mGA_TAG = "Offers";

    // Manager - offers
    private OffersManager mManager;

    /**
     * The fetch in flight, kept so a newer fetch or onDestroy can cancel it.
     */
    private OffersAsync mAsyncTask;
    /**
     * Built from the first cursor only; setCursor swaps later cursors into this same adapter.
     */
    private OffersAdapter mAdapter;

    // preferences
    private CalbeVioPreferences mPreferences;

    // city
    private City mCity;
    /**
     * Sent to the fetch task and used to query cached offers; it is 1 when no city has been saved.
     */
    private int mCityId;
    private String mCityName;

    // pagination
    private int mPageNumber = 1;
    /**
     * True when loadLocalData found cached rows. Offline, getFirstPageData then leaves those rows
     * on screen instead of showing the empty message.
     */
    private boolean mLocalData = false;

    // UI
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private LinearLayout mProgressContainerLL;
    private TextView mListEmptyTextView;


        /**
         * The receiver is registered here and unregistered in onDestroy, so it lives as long as
         * the fragment, not just its view.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mManager = new OffersManager("Offers", "StoreOffers");
            mPreferences = new CalbeVioPreferences(getActivity());

            sendGoogleAnalyticsInfo();


            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCityBroadcastReceiver,
                    new IntentFilter("city_changed"));

        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {

            super.onCreateView(inflater, container, savedInstanceState);

            View rootView = inflater.inflate(R.layout.fragment_offers,
                    container,false);

            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

            mProgressContainerLL = (LinearLayout) rootView.findViewById(R.id.progressContainer);

            mListView = (ListView) rootView.findViewById(android.R.id.list);

            mListEmptyTextView = (TextView) rootView.findViewById(R.id.listEmptyTextView);

            return rootView;

        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The progress bar stays up until setCursor or onNoData hides it.
            mProgressContainerLL.setVisibility(View.VISIBLE);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Offline, a pull only reaches onNoInternet, which shows the alert and stops
                    // the spinner.
                    if(NetworkManager.isConnectedToInternet(getActivity())) {
                        getFirstPageData();
                    }else{
                        onNoInternet();
                    }

                }
            });

            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                        totalItemCount) {
                    // Top edge of the first visible row. If that row is scrolled 30px off screen
                    // the value is -30 and pull-to-refresh is disabled, so a downward drag scrolls
                    // the list instead. An empty list counts as 0 and keeps refresh enabled.
                    int topRowVerticalPosition =
                            (mListView == null || mListView.getChildCount() == 0) ? 0 :
                                    mListView.getChildAt(0).getTop();
                    mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
                }
            });

            // The city comes first because both loads below read mCityId. Cached rows are shown
            // before the fetch, so the list fills at once and mLocalData is known when
            // getFirstPageData checks it.
            setDefaultCity();

            loadLocalData();

            getFirstPageData();

        }

    /**
     * Parses the saved city JSON. With nothing stored it uses id 1 and the Mumbai title, and mCity
     * stays null.
     */
    private void setDefaultCity(){

        String cityJson = mPreferences.getCurrentCity();

        if(!TextUtils.isEmpty(cityJson)){

            Gson gson = new Gson();
            mCity = gson.fromJson(cityJson, City.class);

            mCityId = mCity.getId();

            getActivity().setTitle("" + mCity.getName() + " Offers");

        }else{

            getActivity().setTitle("Mumbai Offers");

            mCityId = 1;

        }

    }

    /**
     * Ignored once the fragment is detached, so no views are touched after it leaves its activity.
     */
    @Override
    public void setNextPageData(Cursor cursor) {

        if(isAdded()){
            mPageNumber += 1;
            setCursor(cursor);
        }
    }

    @Override
    public void getNextPageData() {

    }

    @Override
    public void onNoMoreData() {

    }

    @Override
    public void onNoInternet() {

        // The fragment's root view is the alert's parent, so the message appears inside this
        // screen.
        Crouton.makeText(getActivity(), getString(R.string.no_internet_connection), Style.ALERT, (ViewGroup)
                getView()).show();

        mSwipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onNoData() {

        // getString needs an attached fragment, so a late callback is dropped here.
        if(isAdded()) {

            mListEmptyTextView.setVisibility(View.VISIBLE);
            mListEmptyTextView.setText(getString(R.string.no_offers));

            mProgressContainerLL.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);

        }
    }

    /**
     * Online, it restarts at page 1 and disables pull-to-refresh while the task runs. Offline, it
     * shows the empty message only when no cached rows are on screen.
     */
    @Override
    public void getFirstPageData() {

        if(NetworkManager.isConnectedToInternet(getActivity())) {

            mPageNumber = 1;
            mSwipeRefreshLayout.setEnabled(false);
            executeAsyncTask();

        }else{

            // If there is no local data
            if(!mLocalData){
                onNoData();
            }
        }

    }

    /**
     * With rows, setNextPageData shows them and moves the page from 1 to 2, a value the assignment
     * below sets again. A null or empty result only stops the spinner and leaves any cached rows
     * in place.
     */
    @Override
    public void setFirstPageData(Cursor cursor) {

        if(isAdded()) {

            mSwipeRefreshLayout.setRefreshing(false);

            if(cursor !=null && cursor.getCount() > 0) {

                setNextPageData(cursor);
                mSwipeRefreshLayout.setEnabled(true);
                mPageNumber = 2;

                mListEmptyTextView.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Progress and empty text are hidden and the list shown before binding, so every successful
     * load leaves the list visible.
     */
    @Override
    public void setCursor(Cursor cursor) {

        mProgressContainerLL.setVisibility(View.GONE);
        mListEmptyTextView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        if (mAdapter == null) {
            mAdapter = new OffersAdapter(getActivity(), R.layout.list_item_offer,
                    cursor, new String[]{}, new int[]{}, 0, "Offers", "StoreOffers");
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(cursor);
            // A list view made again while this fragment was kept has no adapter yet.
            if (mListView.getAdapter() != mAdapter) {
                mListView.setAdapter(mAdapter);
            }
        }

    }

    @Override
    public void loadLocalData() {

        // The city id goes to the query as a string, e.g. "1" for the fallback city.
        Cursor cursor = mManager.getOffersCursor("" + mCityId);

        if(cursor != null && cursor.getCount() > 0 ) {

            setCursor(cursor);
            mSwipeRefreshLayout.setRefreshing(false);

            mLocalData = true;

        }else{

            mLocalData = false;

            // An empty result is closed here because nothing else holds it.
            if (cursor != null) {
                cursor.close();
            }

        }

    }

    @Override
    public void onNoLocalData() {

    }

    @Override
    public void executeAsyncTask() {

        // The task before it is cancelled, so a late result for an older city shows nothing.
        if(mAsyncTask != null){
            mAsyncTask.cancel(true);
        }

        mAsyncTask = new OffersAsync(this);

        mListEmptyTextView.setVisibility(View.GONE);

        // From Honeycomb on, the thread pool lets this fetch run beside other AsyncTasks instead
        // of waiting in the serial default queue. The parameters are the city id and page number
        // as strings, e.g. "1" and "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + mCityId, ""+mPageNumber);
        else
            mAsyncTask.execute("" + mCityId, ""+mPageNumber);

    }

    @Override
    public void somethingWentWrong() {


    }

    @Override
    public void onDestroy() {

        // Cancels any running fetch and undoes the registration made in onCreate.
        if(mAsyncTask != null){

            mAsyncTask.cancel(true);

        }

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCityBroadcastReceiver);


        super.onDestroy();

    }

    /**
     * Expects the new city as JSON in the "city" extra. It replaces the id, name and title, then
     * reloads offers for that city.
     */
    private BroadcastReceiver mCityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String cityJson = intent.getStringExtra("city");

            Gson gson = new Gson();

            mCity = gson.fromJson(cityJson, City.class);

            mCityId = mCity.getId();

            mCityName = mCity.getName();

            getActivity().setTitle(mCityName + " Offers");

            getCityOffers();

        }
    };


    /**
     * Records a screen view named by mGA_TAG through the app tracker. The cast requires the host
     * application to be CalbeVioApplication.
     */
    private void sendGoogleAnalyticsInfo(){

        Log.d(tag, "Analytics: " + mGA_TAG);

        CalbeVioApplication application = (CalbeVioApplication) getActivity().getApplication();

        Tracker tracker = application.getTracker(
                CalbeVioApplication.TrackerName.APP_TRACKER);

        tracker.setScreenName(mGA_TAG);
        tracker.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     * Hides the list behind the progress bar, resets paging and the cached flag, then shows the
     * new city's cached rows if any, which makes the list visible again. The fetch then starts
     * without the connectivity check that getFirstPageData makes.
     */
    private void getCityOffers() {

        mListView.setVisibility(View.GONE);
        mProgressContainerLL.setVisibility(View.VISIBLE);

        mPageNumber = 1;
        mLocalData = false;

        loadLocalData();

        executeAsyncTask();

    }

}
