/*
 * Search terms come in by local broadcast. The receiver URL-encodes the term and, for two or more
 * characters, shows the progress bar and calls getFirstPageData. That checks connectivity, cancels
 * any running task and starts a StoresSearchAsync with this fragment as its loader. The task
 * answers through setFirstPageData or onNoData, and setCursor swaps in a new adapter. The view is
 * always in one of three states: prompt text, progress bar, or result list. The paging callbacks
 * do nothing here.
 */
package in.calbevio.fragments.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.calbevio.R;
import in.calbevio.async.search.app.StoresSearchAsync;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.ui.adapters.Mall.MallStoresSearchResultsAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Lists the stores, across all malls, that match the term sent on "app_search". The receiver is
 * registered for the fragment's whole lifetime, from onCreate to onDestroy, so terms arrive here
 * even while another search tab is in front.
 */
public class StoresSearchResultsFragment extends Fragment implements PaginatedDataLoader {
    /**
     * Kept so that the previous adapter's cursor can be released when a new result replaces it.
     */
    private MallStoresSearchResultsAdapter mAdapter;
    private TextView mListTextView;
    private ListView mListView;
    private LinearLayout mProgressLL;
    private TextView mProgressBarTextView;

    /**
     * The encoded form of the latest term. executeAsyncTask reads it, so it must be set before
     * getFirstPageData runs, as the receiver does.
     */
    private String mSearchTerm;

    /**
     * The most recent task, or null before the first search. It is replaced on every new search
     * and never cleared.
     */
    private StoresSearchAsync mAsyncTask;

    /**
     * Required by the framework to recreate the fragment.
     */
    public StoresSearchResultsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This pairs with the unregister in onDestroy, and both calls must stay in these two
        // callbacks. Every search tab listens for the same action, so one broadcast updates all of
        // them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSearchBroadcastReceiver, new IntentFilter("app_search"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_x_search_results, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListTextView = (TextView) view.findViewById(R.id.listTextView);
        mListView = (ListView) view.findViewById(R.id.listView);
        mProgressLL = (LinearLayout) view.findViewById(R.id.progressBarLL);
        mProgressBarTextView = (TextView) view.findViewById(R.id.progressBarTextView);

        // A newly created view always starts at the prompt, not at earlier results.
        showEmptySearchMessage();
    }

    private void showEmptySearchMessage() {
        mListTextView.setVisibility(View.VISIBLE);
        mListTextView.setText(getString(R.string.search_stores));
        mListView.setVisibility(View.GONE);
        mProgressLL.setVisibility(View.GONE);

        // Fades the prompt in from 20% to full opacity over 1000 ms. fillAfter keeps it fully
        // opaque once the animation ends.
        AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        mListTextView.startAnimation(animation);
    }


    // Show ProgressBar when no result is loaded
    private void showSearchProgressBar(String searchTerm) {
        mProgressLL.setVisibility(View.VISIBLE);
        mProgressBarTextView.setText("Searching \"" + searchTerm + "\"");

        mListView.setVisibility(View.GONE);

        // The prompt text is emptied, not hidden, while the progress bar shows.
        mListTextView.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same LocalBroadcastManager instance is used for registering and unregistering, so
        // this removes the receiver that onCreate added.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSearchBroadcastReceiver);
    }

    /**
     * Created when the fragment object is built, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver mSearchBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String searchTerm = intent.getStringExtra("search_term");

            try {
                // StoresManager puts the term into the URL as it is, so the task gets the encoded
                // term and the label shows the raw text. For example, "shoe store" is stored as
                // "shoe+store".
                mSearchTerm = URLEncoder.encode(searchTerm, "UTF-8");

                // Two or more characters start a new search. Exactly one character only cancels a
                // running search and leaves the views as they are. An empty term returns to the
                // prompt.
                if(searchTerm.length() >= 2){
                    showSearchProgressBar(searchTerm);
                    getFirstPageData();
                } else if(searchTerm.length() == 1){
                    if(mAsyncTask != null){
                        mAsyncTask.cancel(true);
                    }
                } else if(searchTerm.length() == 0){
                    if(mAsyncTask != null){
                        mAsyncTask.cancel(true);
                    }
                    showEmptySearchMessage();
                }

            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this catch exists only for the checked exception.
                e.printStackTrace();
            }
        }
    };

    /**
     * This and the other empty callbacks below do nothing. onNoInternet is one of them, so with no
     * connection the views keep whatever state they were left in.
     */
    @Override
    public void setNextPageData(Cursor data) {

    }

    @Override
    public void getNextPageData() {

    }

    @Override
    public void onNoMoreData() {

    }

    @Override
    public void onNoInternet() {

    }

    /**
     * Called when the search yields nothing. It replaces the progress bar with the no-results
     * text.
     */
    @Override
    public void onNoData() {
        // Results can come back after the fragment is detached, and isAdded skips the view updates
        // then.
        if (isAdded()){
            mProgressLL.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);

            mListTextView.setText("No matching results.");
            mListTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Connectivity is checked first. Without a network no task is started and onNoInternet is
     * called instead.
     */
    @Override
    public void getFirstPageData() {
        if (NetworkManager.isConnectedToInternet(getActivity())){
            if (mAsyncTask == null){
                executeAsyncTask();
            } else {
                // The running task is cancelled before it is replaced, so mAsyncTask always refers
                // to the request for the newest term.
                mAsyncTask.cancel(true);
                executeAsyncTask();
            }
        } else {
            onNoInternet();
        }
    }

    @Override
    public void loadLocalData() {

    }

    @Override
    public void somethingWentWrong() {

    }

    @Override
    public void onNoLocalData() {

    }

    /**
     * If the fragment has left its activity, the cursor is closed here because no adapter will
     * take it over.
     */
    @Override
    public void setFirstPageData(Cursor data) {
        if (isAdded()){
            setCursor(data);
        } else {
            data.close();
        }
    }

    /**
     * Switches the view to the list state before binding.
     */
    @Override
    public void setCursor(Cursor data) {
        mListTextView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mProgressLL.setVisibility(View.GONE);

        if (mAdapter != null) {
            // changeCursor closes the old adapter's cursor, so results from the previous term do
            // not stay open once they are replaced.
            mAdapter.changeCursor(null);
        }
        // A new adapter is built for every result cursor. The cursor holds every row of the
        // StoresSearchResults table, with rowid as _id.
        mAdapter = new MallStoresSearchResultsAdapter(getActivity(), R.layout.list_item_store_search, data, new String[]{}, new int[]{}, 0);
        mListView.setAdapter(mAdapter);
    }

    /**
     * execute uses AsyncTask's default serial executor, so a new task starts only after the one
     * before it has finished. The encoded term is passed as the task's only parameter.
     */
    @Override
    public void executeAsyncTask() {
        mAsyncTask = new StoresSearchAsync(this);
        mAsyncTask.execute(mSearchTerm);
    }
}
