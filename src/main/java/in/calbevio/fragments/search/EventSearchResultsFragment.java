/*
 * Lists event search results, updated by search terms sent as local broadcasts with the
 * "app_search" action. The receiver registered in onCreate URL-encodes each term into mSearchTerm;
 * terms of two or more characters show a progress row and go to getFirstPageData, while shorter
 * ones cancel the current EventSearchAsync. getFirstPageData cancels any running task and starts a
 * new one, which answers through the PaginatedDataLoader callbacks. setFirstPageData passes the
 * cursor to setCursor, which builds a fresh EventsAdapter, and onNoData swaps the list for a
 * no-results line. The views found in onViewCreated are used by all of these steps, and onDestroy
 * unregisters the receiver.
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
import in.calbevio.async.search.app.EventSearchAsync;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.ui.adapters.EventsAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EventSearchResultsFragment extends Fragment implements PaginatedDataLoader {
    /**
     * Simple class name of this fragment, also passed to EventsAdapter in setCursor.
     */
    public static final String tag = EventSearchResultsFragment.class.getSimpleName();
    /**
     * Adapter over the current result cursor; it is recreated for each result and stays null until
     * the first result arrives.
     */
    private EventsAdapter mAdapter;
    private TextView mListTextView;
    private ListView mListView;
    private LinearLayout mProgressLL;
    private TextView mProgressBarTextView;

    /**
     * Encoded copy of the latest term, written by the receiver and passed to the task in
     * executeAsyncTask.
     */
    private String mSearchTerm;

    /**
     * Last task started, kept so that a newer term or a cleared box can cancel it.
     */
    private EventSearchAsync mAsyncTask;

    /**
     * The framework re-creates fragments through this public no-argument constructor.
     */
    public EventSearchResultsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering in onCreate, not with the view, ties the receiver's lifetime to onCreate and
        // onDestroy.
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

        // A freshly created view opens on the prompt, with no results or progress shown.
        showEmptySearchMessage();
    }

    /**
     * Shows the events prompt and fades it in from 0.2 to 1.0 alpha over 1000 ms, with the list
     * and progress row hidden.
     */
    private void showEmptySearchMessage() {
        mListTextView.setVisibility(View.VISIBLE);
        mListTextView.setText(getString(R.string.search_events));
        mListView.setVisibility(View.GONE);
        mProgressLL.setVisibility(View.GONE);

        AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(1000);
        // The end opacity stays applied after the animation finishes.
        animation.setFillAfter(true);
        mListTextView.startAnimation(animation);
    }


    // Show ProgressBar when no result is loaded
    private void showSearchProgressBar(String searchTerm) {
        mProgressLL.setVisibility(View.VISIBLE);
        // The label uses the unencoded term, so "rock & roll" reads as typed here while the task
        // receives "rock+%26+roll".
        mProgressBarTextView.setText("Searching \"" + searchTerm + "\"");

        mListView.setVisibility(View.GONE);

        // Only the text is cleared; the view's visibility is left as it was.
        mListTextView.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate so no further search broadcasts reach this
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSearchBroadcastReceiver);
    }

    private BroadcastReceiver mSearchBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String  searchTerm = intent.getStringExtra("search_term");

            try {
                // Runs before the length branches, so even a one-letter term replaces the stored
                // encoded term.
                mSearchTerm = URLEncoder.encode(searchTerm, "UTF-8");

                // The branch is chosen on the raw length: two or more characters search, one
                // character only cancels the running task, and zero characters also cancels it and
                // restores the prompt.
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
                // On an encoding failure the exception is printed, mSearchTerm is unchanged and no
                // branch runs.
                e.printStackTrace();
            }
        }
    };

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

    @Override
    public void onNoData() {
        // Results can arrive after the fragment is detached; the isAdded check keeps views from
        // being changed then.
        if (isAdded()){
            mProgressLL.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);

            mListTextView.setText("No matching results.");
            mListTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getFirstPageData() {
        // Without a reported connection no task is started; control goes to onNoInternet.
        if (NetworkManager.isConnectedToInternet(getActivity())){
            if (mAsyncTask == null){
                executeAsyncTask();
            } else {
                // The earlier task is cancelled first, so it is asked to stop before the search
                // for the newer term begins.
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

    @Override
    public void setFirstPageData(Cursor data) {
        if (isAdded()){
            setCursor(data);
        } else {
            // With the fragment detached no adapter will own the cursor, so it is closed here.
            data.close();
        }
    }

    @Override
    public void setCursor(Cursor data) {
        mListTextView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mProgressLL.setVisibility(View.GONE);

        // Detaches the previous adapter from its cursor before a new adapter is created for the
        // new one.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        // Empty from/to arrays, so no columns are bound through them; the class tag is passed to
        // the adapter as well.
        mAdapter = new EventsAdapter(getActivity(), tag, R.layout.list_item_event, data, new String[]{}, new int[]{}, 0);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void executeAsyncTask() {
        // Each search gets its own task instance, with this fragment as the loader that receives
        // its results.
        mAsyncTask = new EventSearchAsync(this);
        mAsyncTask.execute(mSearchTerm);
    }
}
