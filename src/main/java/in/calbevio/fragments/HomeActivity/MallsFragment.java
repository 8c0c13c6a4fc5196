/*
 * Shows a city's malls from cached rows and then from a MallsAsync fetch, reporting back through
 * the PaginatedDataLoader callbacks. It also searches cached malls by name as the user types, and
 * a voice button fills that search box with recognised speech. Search results replace the adapter
 * through resetCursor. A fresh first page clears the search box and swaps its rows into whatever
 * adapter is current. A local "city_changed" broadcast reloads cache and network for the new city.
 * mLocalData records whether cached rows are on screen, and mPageNumber is sent with each fetch.
 */
package in.calbevio.fragments.HomeActivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import in.calbevio.CalbeVioApplication;
import in.calbevio.R;
import in.calbevio.async.MallsAsync;
import in.calbevio.database.MallsManager;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.pojos.City;
import in.calbevio.preferences.CalbeVioPreferences;
import in.calbevio.ui.adapters.Mall.MallsAdapter;

/**
 * Used for fetching list of malls
 */

public class MallsFragment extends Fragment implements PaginatedDataLoader, View.OnClickListener {
    /**
     * Log tag for the analytics message.
     */
    public static final String tag = MallsFragment.class.getSimpleName();
    /**
     * Screen name sent with the analytics view hit.
     */
    public static final String mGA_TAG = "Malls";
    private ListView mListView;
    private MallsAsync mAsyncTask;
    /**
     * Page sent with each fetch; 1 for a first-page fetch and 2 once the first page arrives.
     */
    private int mPageNumber = 1;
    private MallsManager mManager;
    private TextView mListEmptyTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean mShowCrouton = false;
    private MallsAdapter mAdapter;
    /**
     * True only while the cache held rows for the current city; getFirstPageData uses it to skip
     * onNoData when offline.
     */
    private boolean mLocalData = false;
    private TextView mProgressTextView;
    private City mCity;
    /**
     * No initializer, so it is 0 until setDefaultCity runs in onViewCreated.
     */
    private int mCityId;
    private CalbeVioPreferences mPreferences;
    private LinearLayout mProgressContainerLL;
    private EditText mSearchEditText;
    private ImageView mVoiceSearchImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = new MallsManager("Malls");
        mPreferences = new CalbeVioPreferences(getActivity());
        sendGoogleAnalyticsInfo();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCityBroadcastReceiver,
                new IntentFilter("city_changed"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_malls, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        mProgressContainerLL = (LinearLayout) v.findViewById(R.id.progressContainer);
        mProgressTextView = (TextView) v.findViewById(R.id.progressBarTextView);
        mListView = (ListView) v.findViewById(android.R.id.list);
        mListEmptyTextView = (TextView) v.findViewById(R.id.listEmptyTextView);
        mSearchEditText = (EditText) v.findViewById(R.id.searchEditText);
        // Each non-empty edit queries the cache by mall name. Matches replace the adapter, and a
        // query with no match is closed and leaves the current list alone. Clearing the box runs
        // no query, so the last results stay shown.
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    Cursor cursor = mManager.getCursorByMallName(s.toString());
                    if (cursor.getCount() > 0) {
                        resetCursor(cursor);
                    } else {
                        cursor.close();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mVoiceSearchImageView = (ImageView) v.findViewById(R.id.voiceSearchImageView);
        mVoiceSearchImageView.setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressContainerLL.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh fetches only when online; otherwise it shows the alert and stops the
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
                // below the list's top edge, and an empty list counts as the top. For example, a
                // top of -25 disables it.
                int topRowVerticalPosition =
                        (mListView == null || mListView.getChildCount() == 0) ?
                                0 : mListView.getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        // The city id must be set before the cache read and the fetch, which both key on it.
        setDefaultCity();
        loadLocalData();
        getFirstPageData();
    }

    /**
     * The preference holds a City as JSON; when it is empty, the id falls back to 1 with a Mumbai
     * title.
     */
    private void setDefaultCity() {
        String city = mPreferences.getCurrentCity();
        if (!TextUtils.isEmpty(city)) {
            Gson gson = new Gson();
            mCity = gson.fromJson(city, City.class);
            mCityId = mCity.getId();
            getActivity().setTitle(mCity.getName() + " Malls");
        } else {
            getActivity().setTitle("Mumbai Malls");
            mCityId = 1;
        }
    }

    /**
     * Hides the progress view and shows any cached malls for the current city.
     */
    public void onNoInternetFirstTime() {
        mProgressContainerLL.setVisibility(View.GONE);
        loadLocalData();
    }

    @Override
    public void onNoInternet() {
        // The alert is attached to this fragment's root view.
        Crouton.makeText(getActivity(), getString(R.string.no_internet_connection), Style.ALERT,
                (ViewGroup) getView())
                .show();
        mSwipeRefreshLayout.setRefreshing(false);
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
            // An empty cursor is closed here because no adapter takes ownership of it.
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
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        // A new task is made for each fetch, since an AsyncTask runs once, with this fragment as
        // its callback.
        mAsyncTask = new MallsAsync(this);
        // From Honeycomb on, the thread pool runs this task alongside other AsyncTasks. The
        // parameters are the city id and page as strings, e.g. "3" and "1".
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
    public void onNoData() {
        // With no mLocalData check here, the could-not-load message appears even when cached rows
        // were shown.
        if (isAdded()) {
            mListEmptyTextView.setVisibility(View.VISIBLE);
            mListEmptyTextView.setText(getString(R.string.could_not_load_malls));
            mProgressContainerLL.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void getFirstPageData() {
        if (NetworkManager.isConnectedToInternet(getActivity())) {
            // The page is set before the task starts because the task reads it as a parameter at
            // start.
            mPageNumber = 1;
            executeAsyncTask();
            mSwipeRefreshLayout.setEnabled(false);
            mPageNumber = 1;
        } else {
            // Offline with cached rows, nothing changes; offline without them, the error message
            // is shown.
            if (!mLocalData) {
                onNoData();
            }
        }
    }

    /**
     * The city id is taken from mCity, which the receiver has just parsed. A city named Mumbai
     * shows "Loading Mumbai malls" until the cache or the fetch fills the list.
     */
    private void getCityMalls() {
        mListView.setVisibility(View.GONE);
        mProgressContainerLL.setVisibility(View.VISIBLE);
        mProgressTextView.setText("Loading " + mCity.getName() + " malls");
        mPageNumber = 1;
        mCityId = mCity.getId();
        mLocalData = false;
        loadLocalData();
        executeAsyncTask();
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
                // Clearing the box fires the watcher with empty text, which runs no search, so the
                // fetched rows stay in view.
                mSearchEditText.setText(null);
            }
        }
    }

    @Override
    public void setNextPageData(Cursor cursor) {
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
    public void setCursor(Cursor cursor) {
        mProgressContainerLL.setVisibility(View.GONE);
        mListEmptyTextView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        if (mAdapter == null) {
            mAdapter = new MallsAdapter(getActivity(), R.layout.list_item_mall,
                    cursor, new String[]{}, new int[]{});
            mListView.setAdapter(mAdapter);
        } else {
            // changeCursor closes the old cursor.
            mAdapter.changeCursor(cursor);
            // A list view made again while this fragment was kept has no adapter yet.
            if (mListView.getAdapter() != mAdapter) {
                mListView.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Builds a fresh adapter for search results, closing the cursor of the one it replaces. Later
     * setCursor calls swap into this adapter. List visibility is left unchanged.
     */
    public void resetCursor(Cursor cursor) {
        mProgressContainerLL.setVisibility(View.GONE);
        mListEmptyTextView.setVisibility(View.GONE);
        if (mAdapter != null) {
            // Releases the old adapter's cursor before that adapter is dropped.
            mAdapter.changeCursor(null);
        }
        mAdapter = new MallsAdapter(getActivity(), R.layout.list_item_mall,
                cursor, new String[]{}, new int[]{});
        // The list now shows only the search matches until the next setCursor swaps other rows in.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops callbacks from reaching a destroyed fragment; the receiver is
        // removed with the manager it was added to.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCityBroadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mCityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the new city as JSON under "city". The id is copied into
            // mCityId later, by getCityMalls.
            String city = intent.getStringExtra("city");
            Gson gson = new Gson();
            mCity = gson.fromJson(city, City.class);
            getActivity().setTitle(mCity.getName() + " Malls");
            getCityMalls();
        }
    };

    @Override
    public void onClick(View v) {
        // Only the voice search button is handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.voiceSearchImageView:
                // Asks for free-form speech recognition with request code 1, which
                // onActivityResult matches.
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                try {
                    startActivityForResult(i, 1);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Oops! Your device doesn't support Speech to Text",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                // Only a successful result with data is used. The first recognised phrase is shown
                // and put in the search box, whose watcher then runs the search.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(
                            RecognizerIntent.EXTRA_RESULTS);
                    String text = result.get(0);
                    Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                    mSearchEditText.setText(text);
                }
                break;
            }

        }
    }

    /**
     * Called from onCreate, when getActivity already returns the host whose application supplies
     * the tracker.
     */
    private void sendGoogleAnalyticsInfo() {
        Log.d(tag, "Analytics: Malls");
        Tracker t = ((CalbeVioApplication) getActivity().getApplication()).getTracker(
                CalbeVioApplication.TrackerName.APP_TRACKER);
        t.setScreenName(mGA_TAG);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

}
