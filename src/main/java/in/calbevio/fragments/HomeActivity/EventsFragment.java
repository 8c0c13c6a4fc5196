/*
 * Shows a city's events in a list, first from rows cached by EventsManager and then from an
 * EventsAsync task that reports back through the PaginatedDataLoader callbacks. onViewCreated
 * reads the city from preferences, falling back to id 1 with a Mumbai title. It then shows cached
 * rows and starts the network fetch. A local "city_changed" broadcast repeats that sequence for
 * the new city. The mLocalData flag, set by loadLocalData, decides whether an offline or empty
 * fetch replaces the screen with the empty message or leaves cached rows in place.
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
import in.calbevio.async.EventsAsync;
import in.calbevio.database.EventsManager;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.pojos.City;
import in.calbevio.preferences.CalbeVioPreferences;
import in.calbevio.ui.adapters.EventsAdapter;

/**
 * Used for fetching list of events
 *
 */

public class EventsFragment extends Fragment implements PaginatedDataLoader {
    /**
     * Used as the log tag and also handed to EventsAdapter.
     */
    public static final String tag = EventsFragment.class.getSimpleName();
    /**
     * Screen name sent with the analytics view hit.
     */
    public static final String mGA_TAG = "Events";
    private ListView mListView;
    private EventsAsync mAsyncTask;
    /**
     * Page sent with each fetch; set to 1 before a first-page fetch and left at 2 once the first
     * page arrives.
     */
    private int mPageNumber = 1;
    private EventsManager mManager;
    private TextView mListEmptyTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean mShowCrouton = false;
    private EventsAdapter mAdapter;
    /**
     * True only while the cache held rows for the current city; it keeps onNoData from covering
     * those rows with the empty message.
     */
    private boolean mLocalData = false;

    private City mCity;
    private LinearLayout mProgressContainerLL;
    /**
     * Defaults that stay in effect only until setDefaultCity or the city broadcast replaces them;
     * mCityName is used in the no-events message.
     */
    private int mCityId = 1;
    private String mCityName = "Mumbai";

    private CalbeVioPreferences mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = new EventsManager("Events");
        mPreferences = new CalbeVioPreferences(getActivity());
        sendGoogleAnalyticsInfo();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCityBroadcastReceiver,
                new IntentFilter("city_changed"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_x_events, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        mProgressContainerLL = (LinearLayout) v.findViewById(R.id.progressContainer);
        mListView = (ListView) v.findViewById(android.R.id.list);
        mListEmptyTextView = (TextView) v.findViewById(R.id.listEmptyTextView);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressContainerLL.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh fetches only when online; offline it shows the alert and stops the
                // spinner.
                if (NetworkManager.isConnectedToInternet(getActivity())) {
                    getFirstPageData();
                    mShowCrouton = true;
                } else {
                    onNoInternet();
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the first visible child's top is at or
                // below the list's top edge, and an empty list counts as scrolled to the top. For
                // example, a top of -40 after scrolling disables it, and a top of 0 enables it.
                int topRowVerticalPosition =
                        (mListView == null || mListView.getChildCount() == 0) ?
                                0 : mListView.getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        // The city id must be set before the cache read and the fetch, since both key on mCityId.
        setDefaultCity();
        loadLocalData();
        getFirstPageData();
    }

    /**
     * The preference holds a City as JSON. When it is empty, only the id and title are set, so
     * mCityName keeps its initial value.
     */
    private void setDefaultCity() {
        String city = mPreferences.getCurrentCity();
        if (!TextUtils.isEmpty(city)) {
            Gson gson = new Gson();
            mCity = gson.fromJson(city, City.class);
            mCityId = mCity.getId();
            mCityName = mCity.getName();
            getActivity().setTitle(mCity.getName() + " Events");
        } else {
            getActivity().setTitle("Mumbai Events");
            mCityId = 1;
        }
    }

    @Override
    public void setNextPageData(Cursor cursor) {
        // Results that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            mPageNumber++;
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
        // The alert is attached to this fragment's root view rather than to the activity's.
        Crouton.makeText(getActivity(), getString(R.string.no_internet_connection), Style.ALERT,
                (ViewGroup) getView())
                .show();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onNoData() {
        // A failed refresh stops the spinner even while cached rows stay shown.
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // The empty message appears only when no cached rows are shown, with the city name
        // formatted into the string.
        if (isAdded() && !mLocalData) {
            mProgressContainerLL.setVisibility(View.GONE);
            mListEmptyTextView.setVisibility(View.VISIBLE);
            String message = String.format(getString(R.string.no_mall_events), mCityName);
            mListEmptyTextView.setText(message);
        }
    }

    @Override
    public void getFirstPageData() {
        if (NetworkManager.isConnectedToInternet(getActivity())) {
            mPageNumber = 1;
            // Refresh stays off while the task runs; setFirstPageData turns it back on when rows
            // arrive.
            mSwipeRefreshLayout.setEnabled(false);
            executeAsyncTask();
        } else {
            // Offline with cached rows, nothing changes; offline without them, the empty message
            // is shown.
            if (!mLocalData) {
                onNoData();
            }
        }
    }

    @Override
    public void setFirstPageData(Cursor cursor) {
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (cursor != null && cursor.getCount() > 0) {
                setNextPageData(cursor);
                mSwipeRefreshLayout.setEnabled(true);
                mPageNumber = 2;
                mListEmptyTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setCursor(Cursor cursor) {
        mProgressContainerLL.setVisibility(View.GONE);
        mListEmptyTextView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        if (mAdapter == null) {
            mAdapter = new EventsAdapter(getActivity(), tag, R.layout.list_item_event,
                    cursor, new String[]{}, new int[]{}, 0);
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
        // Cache rows are keyed by the city id as a string, e.g. "1".
        Cursor cursor = mManager.getCursor("" + mCityId);
        if (cursor != null && cursor.getCount() > 0) {
            setCursor(cursor);
            mSwipeRefreshLayout.setRefreshing(false);
            mLocalData = true;
        } else {
            mLocalData = false;
        }
    }

    @Override
    public void onNoLocalData() {

    }

    @Override
    public void executeAsyncTask() {
        // The task before it is cancelled, so a late result for an older city shows nothing.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        // A new task is made for each fetch, since an AsyncTask runs once, with this fragment as
        // its callback.
        mAsyncTask = new EventsAsync(this);
        mListEmptyTextView.setVisibility(View.GONE);
        // From Honeycomb on, the thread pool lets this task run alongside other AsyncTasks. The
        // parameters are the city id and page as strings, e.g. "1" and "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "" + mCityId, "" + mPageNumber);
        } else {
            mAsyncTask.execute("" + mCityId, "" + mPageNumber);
        }
    }

    @Override
    public void somethingWentWrong() {

    }

    @Override
    public void onDestroy() {
        // Cancelling here stops the callbacks from reaching a destroyed fragment; the receiver is
        // removed with the same manager it was added to.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCityBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Called from onCreate, when getActivity already returns the host whose application supplies
     * the tracker.
     */
    private void sendGoogleAnalyticsInfo() {
        Log.d(tag, "Analytics: Events");
        Tracker t = ((CalbeVioApplication) getActivity().getApplication()).getTracker(
                CalbeVioApplication.TrackerName.APP_TRACKER);
        t.setScreenName(mGA_TAG);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private BroadcastReceiver mCityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the new city as JSON under "city".
            String cityString = intent.getStringExtra("city");
            Gson gson = new Gson();
            mCity = gson.fromJson(cityString, City.class);
            mCityId = mCity.getId();
            mCityName = mCity.getName();
            getActivity().setTitle(mCityName + " Events");
            getCityEvents();
        }
    };

    /**
     * Hides the list and shows progress, then resets paging and the cache flag. loadLocalData
     * shows the list again if the new city has cached rows, and the fetch then refreshes it.
     */
    private void getCityEvents() {
        mListView.setVisibility(View.GONE);
        mProgressContainerLL.setVisibility(View.VISIBLE);
        mPageNumber = 1;
        mLocalData = false;
        loadLocalData();
        executeAsyncTask();
    }
}
