/*
 * Lists offer search results, driven by search terms sent as local broadcasts with the
 * "app_search" action. The receiver registered in onCreate URL-encodes each term into mSearchTerm;
 * terms of two or more characters show a progress row and call getFirstPageData, and shorter ones
 * cancel the current OffersSearchAsync. getFirstPageData cancels any running task and starts a new
 * one with the encoded term and the string "1". Results come back through the PaginatedDataLoader
 * callbacks: setFirstPageData passes the cursor to setCursor for a new OffersAdapter, and onNoData
 * shows a no-results line. The views set in onViewCreated are shared by these steps, and onDestroy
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
import in.calbevio.async.search.app.OffersSearchAsync;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.ui.adapters.OffersAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OffersSearchFragment extends Fragment implements PaginatedDataLoader {
    /**
     * Adapter over the current result cursor, rebuilt for each result and null before the first
     * one.
     */
    private OffersAdapter mAdapter;
    private TextView mListTextView;
    private ListView mListView;
    private LinearLayout mProgressLL;
    private TextView mProgressBarTextView;

    /**
     * URL-encoded latest term, read by executeAsyncTask as the task's first argument.
     */
    private String mSearchTerm;

    /**
     * Last task started, kept so that it can be cancelled when the term changes or the box is
     * cleared.
     */
    private OffersSearchAsync mAsyncTask;

    /**
     * Public no-argument constructor the framework uses to re-create the fragment.
     */
    public OffersSearchFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate so that the receiver lives until onDestroy, independent of the
        // view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAppSearchBroadcastReceiver, new IntentFilter("app_search"));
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

        // Every newly created view begins on the prompt text.
        showEmptySearchMessage();
    }

    /**
     * Shows the prompt text and fades it in from 0.2 to 1.0 alpha over 1000 ms, with the list and
     * progress row hidden.
     */
    private void showEmptySearchMessage() {
        mListTextView.setVisibility(View.VISIBLE);
        mListTextView.setText(getString(R.string.search_stores));
        mListView.setVisibility(View.GONE);
        mProgressLL.setVisibility(View.GONE);

        AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(1000);
        // The end opacity remains applied after the animation.
        animation.setFillAfter(true);
        mListTextView.startAnimation(animation);
    }


    // Show ProgressBar when no result is loaded
    private void showSearchProgressBar(String searchTerm) {
        mProgressLL.setVisibility(View.VISIBLE);
        // Uses the term as typed; "50% off" is shown as is here while the task receives
        // "50%25+off".
        mProgressBarTextView.setText("Searching \"" + searchTerm + "\"");

        mListView.setVisibility(View.GONE);

        // Clears the message text; its visibility is not changed.
        mListTextView.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart to the registration in onCreate; after this no search broadcasts reach the
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAppSearchBroadcastReceiver);
    }


    private BroadcastReceiver mAppSearchBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String searchTerm = intent.getStringExtra("search_term");

            try {
                // Runs on every broadcast before the length check, so even a one-letter term
                // replaces the stored encoded one.
                mSearchTerm = URLEncoder.encode(searchTerm, "UTF-8");

                // Decided by the raw length: two or more characters search, one character only
                // cancels the running task, and an empty term cancels it and brings back the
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
                // If encoding throws, only the stack trace is printed; the stored term and the
                // screen stay unchanged.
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
        // Views are changed only while the fragment is added, since the task may finish after it
        // has been detached.
        if (isAdded()){
            mProgressLL.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);

            mListTextView.setText("No matching results.");
            mListTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getFirstPageData() {
        // No task starts without a reported connection; onNoInternet is called instead.
        if (NetworkManager.isConnectedToInternet(getActivity())){
            if (mAsyncTask == null){
                executeAsyncTask();
            } else {
                // The running task is cancelled before the next begins, so the earlier search is
                // asked to stop.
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
            // A detached fragment will never adopt the cursor, so it is closed here.
            data.close();
        }
    }

    @Override
    public void setCursor(Cursor data) {
        mListTextView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mProgressLL.setVisibility(View.GONE);

        // The outgoing adapter is detached from its cursor before a new one takes the new cursor.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        // Empty from/to arrays, so no columns are mapped through them; two fixed label strings are
        // passed to the adapter after the flags.
        mAdapter = new OffersAdapter(getActivity(), R.layout.list_item_offer, data, new String[]{}, new int[]{}, 0, "OffersSearchResults", "StoreOffersSearchResults");
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void executeAsyncTask() {
        mAsyncTask = new OffersSearchAsync(this);
        // Besides the encoded term, the task receives the fixed string "1" as its second argument.
        mAsyncTask.execute(mSearchTerm, "1");
    }
}
