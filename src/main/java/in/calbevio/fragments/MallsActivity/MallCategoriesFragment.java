/*
 * Shows a mall's categories in a grid. Rows cached for the mall id are shown first, and then an
 * async task fetches them again over the network. loadLocalData records in mLocalData whether the
 * cache showed anything. getFirstPageData uses that flag when offline to decide whether to show
 * the no-local-data message. Both the cache and network results go through setCursor, which
 * creates the grid adapter once and swaps cursors on later calls. On creation the activity title
 * is set and a screen view is sent to Google Analytics.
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
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import in.calbevio.CalbeVioApplication;
import in.calbevio.R;
import in.calbevio.async.MallCategoriesAsync;
import in.calbevio.database.Mall.MallCategoriesManager;
import in.calbevio.interfaces.DataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.ui.adapters.Mall.MallCategoriesAdapter;
import in.calbevio.widgets.MultiSwipeRefreshLayout;

public class MallCategoriesFragment extends Fragment implements DataLoader {
    public static final String tag = MallCategoriesFragment.class.getSimpleName();
    private MallCategoriesAdapter mAdapter;
    private MallCategoriesAsync mAsyncTask;
    private Bundle mBundle;
    private String mCategoryId;
    private TextView mEmptyView;
    private GridView mGridView;
    /**
     * Set only by loadLocalData and read only by getFirstPageData, so the cache has to be loaded
     * before the first fetch.
     */
    private boolean mLocalData = false;
    private String mMallId;
    private String mMallName;
    private MallCategoriesManager mManager;
    private ProgressBar mProgressBar;
    private MultiSwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = new MallCategoriesManager("MallsCategories");
        mBundle = getArguments();
        if (mBundle != null) {
            // A missing key leaves the mall id null, and that null goes unchanged to the cache
            // query and the task.
            if (mBundle.containsKey("id"))
                mMallId = mBundle.getString("id");
            if (mBundle.containsKey("name")) {
                mMallName = mBundle.getString("name");
                // For example, a mall named Central gives the title "Central Categories".
                getActivity().setTitle(mMallName + " Categories");
            }
        }

        // Runs after the name has been read because the screen name is built from it.
        // Concatenating a missing name produces the text null.
        sendGoogleAnalyticsInfo();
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
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe calls executeAsyncTask directly and skips the cache check in
                // getFirstPageData. onNoInternet does not stop the spinner, so the offline branch
                // stops it here.
                if (NetworkManager.isConnectedToInternet(getActivity()))
                    executeAsyncTask();
                else {
                    onNoInternet();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        mProgressBar.setVisibility(View.VISIBLE);
        // The cache goes first so the grid can fill before the network answers. It also sets
        // mLocalData, which getFirstPageData reads next.
        loadLocalData();
        getFirstPageData();
    }

    @Override
    public void onNoInternet() {
        Crouton.makeText(getActivity(), getString(R.string.no_internet), Style.ALERT, (ViewGroup) getView()).show();
    }

    @Override
    public void onNoData() {
        if (isAdded()) {
            mProgressBar.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setText(R.string.no_data_categories);
        }
    }

    @Override
    public void getFirstPageData() {
        if (NetworkManager.isConnectedToInternet(getActivity())) {
            executeAsyncTask();
        } else {
            // When offline but cached rows are shown, nothing else happens and the cached grid
            // stays.
            if (!mLocalData)
                onNoLocalData();
        }
    }

    @Override
    public void setFirstPageData(Cursor cursor) {
        if (isAdded()) {
            // An empty network result is closed and keeps whatever the cache put on screen; with
            // nothing on screen the mall has no categories. The cursor must not be null here.
            if (cursor.getCount() > 0) {
                setCursor(cursor);
            } else {
                cursor.close();
                // A null adapter means the cache showed nothing either, so the empty view is
                // shown. Otherwise the cached rows stay and only the spinner stops.
                if (mAdapter == null) onNoData();
                else mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void setCursor(Cursor cursor) {
        mProgressBar.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        mGridView.setVisibility(View.VISIBLE);
        // The adapter is attached to the grid only when it is created. Later cursors replace the
        // old one through changeCursor, which closes it.
        if (mAdapter == null) {
            mAdapter = new MallCategoriesAdapter(getActivity(), R.layout.grid_item_mall_categories, cursor, new String[]{}, new int[]{}, 0, mBundle);
            mGridView.setAdapter(mAdapter);
        } else
            mAdapter.changeCursor(cursor);
    }

    @Override
    public void loadLocalData() {
        // getCount is called with no null check. An empty cursor is closed here, because nothing
        // else keeps a reference to it.
        Cursor cursor = mManager.getCursor(mMallId);
        if (cursor.getCount() > 0) {
            setCursor(cursor);
            mLocalData = true;
        } else {
            cursor.close();
            mLocalData = false;
        }
    }

    @Override
    public void onNoLocalData() {
        mProgressBar.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        // Hides the spinner and the grid and sets the no-local text. It is reached only when
        // offline with nothing cached.
        mEmptyView.setText(getString(R.string.no_local_categories));
    }

    @Override
    public void executeAsyncTask() {
        mAsyncTask = new MallCategoriesAsync(this);
        // From Honeycomb onward, execute() runs AsyncTasks one at a time. The thread pool lets
        // this fetch run in parallel with other tasks. The mall id is the only parameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mMallId);
        else
            mAsyncTask.execute(mMallId);
    }

    @Override
    public void somethingWentWrong() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with true interrupts a running fetch once the fragment itself is destroyed.
        if (mAsyncTask != null)
            mAsyncTask.cancel(true);
    }

    private void sendGoogleAnalyticsInfo() {
        // The screen name is the mall name, a space, and the localized categories string.
        String screenName = mMallName + " " + getString(R.string.categories);
        Log.d(tag, "Analytics: " + screenName);
        // The screen name is set on the application's shared app tracker before the hit is sent,
        // so the view hit carries that name.
        Tracker tracker = ((CalbeVioApplication) getActivity().getApplication()).getTracker(CalbeVioApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
