/*
 * Shows one store's offers in a swipe-to-refresh list, fetched by an offers async task on a worker
 * thread. The mall id, mall name, store id and store name come from the fragment arguments, and
 * each request sends them with the current page number. setFirstPageData takes a result cursor. A
 * non-empty cursor goes through setNextPageData to setCursor, which builds the adapter once and
 * swaps cursors after that. An empty result, or no connection, replaces the progress view with a
 * message and turns the swipe gesture back on.
 */
package in.calbevio.fragments.MallStoreActivity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import in.calbevio.R;
import in.calbevio.async.Mall.MallStoreOffersAsync;
import in.calbevio.database.Mall.MallStoreOffersManager;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.ui.adapters.Mall.MallStoreOffersAdapter;

public class MallStoreOffersFragment extends Fragment implements PaginatedDataLoader {
    public static final String tag = MallStoreOffersFragment.class.getSimpleName();
    private MallStoreOffersAdapter mAdapter;
    private MallStoreOffersAsync mAsyncTask;
    private Bundle mBundle;
    private TextView mListEmptyTextView;
    private ListView mListView;
    private String mMallId, mMallName, mStoreId, mStoreName;
    /**
     * Sent to the task as its last parameter. getFirstPageData resets it to 1, and after a
     * non-empty first page it is 2.
     */
    private int mPageNumber = 1;
    private MallStoreOffersManager mManager;
    private LinearLayout mProgressContainerLL;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = new MallStoreOffersManager("MallStoreOffers");
        // Kept as a field because setCursor passes the same bundle to the adapter. With no
        // arguments, all four ids and names stay null and go to the task as null.
        mBundle = getArguments();
        if (mBundle != null) {
            mMallId = mBundle.getString("mall_id");
            mMallName = mBundle.getString("mall_name");
            mStoreId = mBundle.getString("id");
            mStoreName = mBundle.getString("name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_mall_store_offers, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mProgressContainerLL = (LinearLayout) view.findViewById(R.id.progressContainer);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListEmptyTextView = (TextView) view.findViewById(R.id.listEmptyTextView);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden again by setCursor, onNoData or couldNotGetData, whichever runs first.
        mProgressContainerLL.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe checks the connection itself. When offline, onNoInternet shows an alert
                // and stops the spinner but leaves the list and the empty text as they are.
                if (NetworkManager.isConnectedToInternet(getActivity()))
                    getFirstPageData();
                else {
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
                // Only allow pull-to-refresh when the list is scrolled to the top
                int topRowVerticalPosition = (mListView == null || mListView.getChildCount() == 0) ? 0 : mListView.getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        // Runs on every view creation, so a view rebuilt after a back-stack return fetches page 1
        // again.
        getFirstPageData();
    }

    @Override
    public void setNextPageData(Cursor cursor) {
        // A result that arrives after the fragment has been detached is ignored, so the page
        // counter does not move.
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
        // The alert is attached to this fragment's root view, so it shows inside the fragment and
        // not over the whole activity.
        Crouton.makeText(getActivity(), getString(R.string.no_internet_connection), Style.ALERT, (ViewGroup) getView()).show();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onNoData() {
        if (isAdded()) {
            mListEmptyTextView.setVisibility(View.VISIBLE);
            mListEmptyTextView.setText(getString(R.string.no_mall_offers));
            mProgressContainerLL.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    private void couldNotGetData() {
        if (isAdded()) {
            mListEmptyTextView.setVisibility(View.VISIBLE);
            mListEmptyTextView.setText(getString(R.string.could_not_get_mall_offers));
            mProgressContainerLL.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void getFirstPageData() {
        // With no connection at start, the user sees the could-not-get text instead of the
        // no-internet alert used on a swipe.
        if (NetworkManager.isConnectedToInternet(getActivity())) {
            // Disabled so a swipe cannot start a second task while the first page loads. It is
            // turned back on by setFirstPageData, or by onNoData or couldNotGetData.
            mSwipeRefreshLayout.setEnabled(false);
            mPageNumber = 1;
            executeAsyncTask();
        } else
            couldNotGetData();
    }

    @Override
    public void setFirstPageData(Cursor cursor) {
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(false);
            // An empty cursor is closed; with no list shown yet, the store has no offers.
            if (cursor != null && cursor.getCount() > 0) {
                // For example, with mPageNumber at 1, setNextPageData raises it to 2. The next
                // line then sets 2 outright, so the value after the first page does not depend on
                // the count before it.
                setNextPageData(cursor);
                mSwipeRefreshLayout.setEnabled(true);
                mPageNumber = 2;
                mListEmptyTextView.setVisibility(View.GONE);
            } else {
                if (cursor != null) cursor.close();
                // A non-null adapter means earlier offers are still shown, so they stay on screen
                // and only the swipe gesture is turned back on.
                if (mAdapter == null) onNoData();
                else mSwipeRefreshLayout.setEnabled(true);
            }
        }
    }

    @Override
    public void setCursor(Cursor cursor) {
        mProgressContainerLL.setVisibility(View.GONE);
        mListEmptyTextView.setVisibility(View.GONE);
        if (mAdapter == null) {
            // The from and to arrays are empty and the flags are 0. The adapter also receives the
            // arguments bundle. A later changeCursor closes the cursor it replaces.
            mAdapter = new MallStoreOffersAdapter(getActivity(), mBundle, R.layout.list_item_mall_offer, cursor, new String[]{}, new int[]{}, 0);
        } else {
            mAdapter.changeCursor(cursor);
        }
        // Set each time: a view made again after the adapter (back stack return) has a new list.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void loadLocalData() {

    }

    @Override
    public void onNoLocalData() {

    }

    @Override
    public void executeAsyncTask() {
        mAsyncTask = new MallStoreOffersAsync(this);
        // From Honeycomb onward, execute() runs all AsyncTasks one at a time on a single thread.
        // The thread pool lets this fetch run alongside other tasks. The page number is sent as a
        // decimal string, for example "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mMallId, mMallName, mStoreId, mStoreName, "" + mPageNumber);
        else
            mAsyncTask.execute(mMallId, mMallName, mStoreId, mStoreName, "" + mPageNumber);
    }

    @Override
    public void somethingWentWrong() {

    }

    @Override
    public void onDestroy() {
        // Cancelling with true interrupts the task if it is running. This happens only when the
        // fragment is destroyed, not when just its view is.
        if (mAsyncTask != null)
            mAsyncTask.cancel(true);
        super.onDestroy();
    }
}
