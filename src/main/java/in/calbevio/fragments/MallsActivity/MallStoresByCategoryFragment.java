/*
 * Shows the stores of one category inside one mall. The mall and category ids come from the
 * fragment arguments. Rows stored on the device are shown first. Then, when the device is online,
 * a background task is started with this fragment as its DataLoader. The DataLoader callbacks
 * (setFirstPageData, setCursor, onNoData, onNoLocalData, onNoInternet) switch between the progress
 * container, the empty-list text and the list, and stop the swipe spinner. mLocalData records
 * whether stored rows were found, and it decides whether an offline first load shows an error.
 * mAdapter is created on the first cursor and reused for every later result.
 */
package in.calbevio.fragments.MallsActivity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import in.calbevio.CalbeVioApplication;
import in.calbevio.R;
import in.calbevio.async.MallStoresByCategoryAsync;
import in.calbevio.database.Mall.MallStoresByCategoryManager;
import in.calbevio.interfaces.DataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.ui.adapters.Mall.MallStoresAdapter;

public class MallStoresByCategoryFragment extends Fragment implements DataLoader {

    /**
     * Used as the log tag in sendGoogleAnalyticsInfo.
     */
    public static final String tag = MallStoresByCategoryFragment.class.getSimpleName();

    private ListView mListView;
    private TextView mListEmptyTextView;
    private LinearLayout mProgressContainerLL;
    private MallStoresAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set by loadLocalData: true only when the stored query returned at least one row.
     * getFirstPageData reads it to decide whether being offline is an error.
     */
    private boolean mLocalData = false;

    private String mMallId;
    private String mCategoryId;
    private String mCategoryName;
    private String mMallName;

    private MallStoresByCategoryAsync mAsyncTask;
    private MallStoresByCategoryManager mManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each argument key is optional, and a missing key leaves its field null. The activity
        // title is set only when "name" is present. For example, category "Food" and mall "City
        // Centre" give "Food Stores at City Centre".
        Bundle bundle = this.getArguments();
        mManager = new MallStoresByCategoryManager();

        if (bundle != null) {
            if (bundle.containsKey("id")) {
                mMallId = bundle.getString("id");
            }
            if (bundle.containsKey("category_id")) {
                mCategoryId = bundle.getString("category_id");
            }
            if (bundle.containsKey("category_name")) {
                mCategoryName = bundle.getString("category_name");
            }
            if (bundle.containsKey("name")) {
                mMallName = bundle.getString("name");
                getActivity().setTitle(mCategoryName + " Stores at " + mMallName);
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_stores_by_category, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mProgressContainerLL = (LinearLayout) view.findViewById(R.id.progressContainer);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListEmptyTextView = (TextView) view.findViewById(R.id.listEmptyTextView);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The progress container stays visible until rows or an empty state arrive.
        // Pull-to-refresh starts disabled, and setCursor enables it once a list is shown.
        mProgressContainerLL.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull checks connectivity itself, so when offline it shows the alert and stops
                // the spinner instead of going through getFirstPageData's offline branch.
                if (NetworkManager.isConnectedToInternet(getActivity())) getFirstPageData();
                else onNoInternet();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Allow pull-to-refresh only when the list is scrolled to the top
                int topRowVerticalPosition =
                        (mListView == null || mListView.getChildCount() == 0) ?
                                0 : mListView.getChildAt(0).getTop();
                // A first row whose top is at or below zero means the list is at the top; an empty
                // list counts as the top (0). For example, a first row scrolled up by 30 px has
                // top -30, so the swipe gesture is disabled and the list scrolls instead.
                mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        // Stored rows load before the network request so they appear at once, and so mLocalData is
        // already set when getFirstPageData checks it while offline.
        loadLocalData();
        getFirstPageData();
    }

    public void onNoInternetFirstTime() {
        mProgressContainerLL.setVisibility(View.GONE);
        loadLocalData();
    }

    @Override
    public void loadLocalData() {
        // A non-empty cursor is handed to setCursor, which gives it to the adapter. An empty
        // cursor is closed here and leaves the screen unchanged.
        Cursor localCursor = mManager.getCursor(mMallId, mCategoryId);
        if (localCursor != null && localCursor.getCount() > 0) {
            setCursor(localCursor);
            mSwipeRefreshLayout.setRefreshing(false);
            mLocalData = true;
        } else {
            if (localCursor != null) localCursor.close();
            mLocalData = false;
        }
    }

    @Override
    public void onNoInternet() {
        // The alert is attached to the fragment's own root view rather than to the activity
        // window.
        Crouton.makeText(getActivity(), getString(R.string.no_internet_connection),
                Style.ALERT, (ViewGroup) getView()).show();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onNoData() {
        // getString and the views need an attached fragment, and this callback can run after the
        // fragment has been removed.
        if (isAdded()) {
            mListEmptyTextView.setVisibility(View.VISIBLE);
            // Reached from setFirstPageData when the network result is empty and no adapter exists
            // yet, so nothing has ever been shown.
            mListEmptyTextView.setText(getString(R.string.no_store_listing_for_this_store));
            mProgressContainerLL.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNoLocalData() {
        if (isAdded()) {
            mListEmptyTextView.setVisibility(View.VISIBLE);
            // Reached from getFirstPageData when offline with no stored rows, unlike onNoData,
            // which follows an empty network result.
            mListEmptyTextView.setText(getString(R.string.could_not_load_stores));
            mProgressContainerLL.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void executeAsyncTask() {
        // Each call creates a new task, and only the latest is kept for onDestroy to cancel. From
        // Honeycomb on, the thread pool runs it alongside other tasks instead of queuing it on the
        // serial default executor. Its two parameters are the mall id and the category id.
        mAsyncTask = new MallStoresByCategoryAsync(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    mMallId, mCategoryId);
        else mAsyncTask.execute(mMallId, mCategoryId);
    }

    @Override
    public void somethingWentWrong() {

    }

    @Override
    public void getFirstPageData() {
        // Offline with stored rows does nothing more: loadLocalData's setCursor has already hidden
        // the progress container and shown the list.
        if (NetworkManager.isConnectedToInternet(getActivity())) executeAsyncTask();
        else {
            if (!mLocalData) {
                onNoLocalData();
            }
        }
    }

    @Override
    public void setFirstPageData(Cursor cursor) {
        // An empty network result keeps the rows already shown, such as cached ones, instead of
        // clearing them, and is closed; with no rows shown yet there are no stores. The cursor
        // must not be null.
        if (isAdded() && cursor.getCount() > 0) {
            setCursor(cursor);
        } else {
            cursor.close();
            // A null adapter means setCursor has never run, so the screen would otherwise stay on
            // the progress container.
            if (mAdapter == null) onNoData();
            else mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setCursor(Cursor cursor) {
        // Any cursor that reaches here ends the loading state and the empty message, and allows
        // pull-to-refresh from then on.
        mProgressContainerLL.setVisibility(View.GONE);
        mListEmptyTextView.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        // The adapter is built once; later results replace (and close) the adapter's cursor.
        if (mAdapter == null) {
            mAdapter = new MallStoresAdapter(getActivity(), R.layout.list_item_mall_store,
                    cursor, new String[]{}, new int[]{}, 0);
            mListView.setAdapter(mAdapter);
        } else mAdapter.changeCursor(cursor);
    }

    @Override
    public void onDestroy() {
        // Once cancelled, AsyncTask does not deliver its result to onPostExecute, so no callback
        // reaches this destroyed fragment.
        if (mAsyncTask != null) mAsyncTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendGoogleAnalyticsInfo();
    }

    private void sendGoogleAnalyticsInfo() {
        // Sent on every resume. For example, "Food" and "City Centre" give the screen name "Food
        // stores, City Centre".
        String screenTitle = mCategoryName + " stores, " + mMallName;
        Log.d(tag, "Analytics: " + screenTitle);
        Tracker t = ((CalbeVioApplication) getActivity().getApplication())
                .getTracker(CalbeVioApplication.TrackerName.APP_TRACKER);
        t.setScreenName(screenTitle);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

}
