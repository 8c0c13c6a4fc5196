/*
 * Lists the events of one mall, given by the "id" and "name" arguments, with pull-to-refresh. When
 * the view is created it first shows the rows the manager already holds for the mall. If the
 * device is online, it then starts MallEventsAsync for page 1 and passes itself as the
 * PaginatedDataLoader. setFirstPageData and onNoData handle the page 1 outcome and update the list
 * through setCursor, which creates the adapter once and afterwards swaps its cursor. mLocalData
 * records whether stored rows were found, so being offline shows the empty message only when
 * nothing is on screen.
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
import in.calbevio.async.Mall.MallEventsAsync;
import in.calbevio.database.Mall.MallEventsManager;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.ui.adapters.Mall.MallEventsAdapter;

public class MallEventsFragment extends Fragment implements PaginatedDataLoader {
    public static final String tag = MallEventsFragment.class.getSimpleName();

    private MallEventsManager mManager;
    private Bundle mBundle;
    /**
     * Page number sent with each request. It is reset to 1 before a fetch, and a page 1 that has
     * rows leaves it at 2.
     */
    private int mPageNumber = 1;
    private boolean mShowCrouton = false;
    /**
     * True when loadLocalData found stored rows; getFirstPageData reads it when offline.
     */
    private boolean mLocalData = false;

    private MallEventsAsync mAsyncTask;
    private String mMallName;
    private String mMallId;

    private MallEventsAdapter mAdapter;

    //view objects
    private LinearLayout mProgressContainerLL;
    private TextView mListEmptyTextView;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = new MallEventsManager("MallEvents");

        mBundle = getArguments();
        if (mBundle != null){
            if (mBundle.containsKey("id")){
                mMallId = mBundle.getString("id");
            }

            if (mBundle.containsKey("name")){
                mMallName = mBundle.getString("name");
                // If "name" is absent the title is not changed and mMallName stays null, which the
                // empty message and analytics name then use.
                getActivity().setTitle("Events at "+mMallName);
            }
        }

        // Must follow the argument reads, because the screen name is built from mMallName.
        sendGoogleAnalyticsInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_x_events, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        mProgressContainerLL = (LinearLayout) view.findViewById(R.id.progressContainer);
        mListView = (ListView)view.findViewById(android.R.id.list);
        mListEmptyTextView = (TextView) view.findViewById(R.id.listEmptyTextView);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shown until setCursor or onNoData hides it.
        mProgressContainerLL.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkManager.isConnectedToInternet(getActivity())){
                    getFirstPageData();
                    mShowCrouton = true;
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only while the first row's top is at or below the
                // list's top. For example, a top of -12 px after scrolling disables it, so a
                // downward drag scrolls the list back instead of refreshing. A top of 0 enables it
                // again.
                int topRowVerticalPosition =
                        (mListView == null || mListView.getChildCount() == 0)
                                ? 0 : mListView.getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        // Stored rows are shown and mLocalData is set before getFirstPageData reads that flag.
        loadLocalData();
        getFirstPageData();
    }

    /*
    * This method is called after the data is fetched and the page number is incremented
    * */
    @Override
    public void setNextPageData(Cursor cursor) {
        // The async result can arrive after the fragment is detached; it is ignored then.
        if (!isAdded()){
            return;
        }

        // Called from setFirstPageData with a non-empty page 1, so 1 becomes 2 here before the
        // rows are shown.
        mPageNumber++;
        setCursor(cursor);
    }

    @Override
    public void getNextPageData() {

    }

    @Override
    public void onNoMoreData() {

    }

    @Override
    public void onNoInternet() {
        // Attached to this fragment's root view, so the alert appears inside its layout.
        Crouton.makeText(getActivity(), getString(R.string.no_internet_connection), Style.ALERT, (ViewGroup)getView()).show();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onNoData() {
        if (!isAdded()){
            return;
        }
        mListEmptyTextView.setVisibility(View.VISIBLE);
        // The mall name is formatted into the no_mall_events string resource.
        String text = String.format(getString(R.string.no_mall_events), mMallName);
        mListEmptyTextView.setText(text);
        mProgressContainerLL.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /*
    * called during swipe refresh or when fragment starts
    * */
    @Override
    public void getFirstPageData() {
        if (NetworkManager.isConnectedToInternet(getActivity())){
            // The swipe gesture is turned off while the fetch runs, and setFirstPageData turns it
            // back on once the result arrives.
            mSwipeRefreshLayout.setEnabled(false);
            mPageNumber = 1;
            executeAsyncTask();
        }else{
            // Offline with stored rows on screen, the list is left as it is; offline without them,
            // the empty message is shown.
            if (!mLocalData) {
                onNoData();
            }
        }
    }

    @Override
    public void setFirstPageData(Cursor cursor) {
        if (!isAdded()){
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);
        // A null or empty page 1 leaves the current list in place and only stops the refresh
        // spinner; an empty one is closed, and with no list shown yet the mall has no events.
        if (cursor != null && cursor.getCount() > 0){
            // setNextPageData raises the page and shows the rows; the next lines set page 2
            // outright, whatever the earlier value.
            setNextPageData(cursor);
            mSwipeRefreshLayout.setEnabled(true);
            mPageNumber = 2;
            mListEmptyTextView.setVisibility(View.GONE);
        } else {
            if (cursor != null){
                cursor.close();
            }
            if (mAdapter == null){
                onNoData();
            }else{
                mSwipeRefreshLayout.setEnabled(true);
            }
        }
    }

    @Override
    public void setCursor(Cursor cursor) {
        mProgressContainerLL.setVisibility(View.GONE);
        mListEmptyTextView.setVisibility(View.GONE);
        // The first cursor creates the adapter with empty from and to arrays, so MallEventsAdapter
        // does the column binding itself. Each later cursor replaces the current one through
        // changeCursor.
        if(mAdapter == null){
            mAdapter = new MallEventsAdapter(getActivity(),
                    R.layout.list_item_mall_event,
                    cursor,
                    new String[]{},
                    new int[]{},
                    0);
            mListView.setAdapter(mAdapter);
        }else{
            mAdapter.changeCursor(cursor);
        }

    }

    @Override
    public void loadLocalData() {
        // Queries the stored rows for this mall id on the calling thread, which here is the main
        // thread.
        Cursor cursor = mManager.getCursor(mMallId);
        if (cursor!= null && cursor.getCount() > 0) {
            setCursor(cursor);
            // Content is on screen, so any refresh spinner is stopped.
            mSwipeRefreshLayout.setRefreshing(false);
            mLocalData = true;
        }else{
            if (cursor != null){
                cursor.close();
            }
            mLocalData = false;
        }
    }

    @Override
    public void onNoLocalData() {

    }

    @Override
    public void executeAsyncTask() {
        // Each call makes a new task, and the field keeps only the latest, so onDestroy cancels
        // just that one. The page goes as a string, "1" for a first fetch.
        mAsyncTask = new MallEventsAsync(this);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mMallId, "" + mPageNumber);
        }else{
            mAsyncTask.execute(mMallId, "" + mPageNumber);
        }
    }

    @Override
    public void somethingWentWrong() {

    }

    @Override
    public void onDestroy() {
        if (mAsyncTask != null){
            mAsyncTask.cancel(true);
        }
        super.onDestroy();
    }

    private void sendGoogleAnalyticsInfo(){
        // The screen name is the mall name, a space, then the events string; it is also written to
        // the debug log.
        String screenName = mMallName + " "+ getString(R.string.events);
        Log.d(tag, "Analytics: "+screenName);
        // Get tracker.
        Tracker t = ((CalbeVioApplication)
                getActivity().getApplication()).getTracker(CalbeVioApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(screenName);
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
