/*
 * Lists event search results for one mall, driven by local "mall_search" broadcasts. The mall id
 * comes from the "id" argument. Each broadcast term is URL-encoded; two or more characters show a
 * progress bar and start a MallEventsSearchAsync with the mall id, the encoded term and page "1",
 * and the task is given this fragment as its PaginatedDataLoader. Results come back through
 * setFirstPageData, onNoData and somethingWentWrong. Only the first page is requested, so the
 * next-page callbacks do nothing.
 */
package in.calbevio.fragments.MallSearchActivity;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import in.calbevio.R;
import in.calbevio.async.search.malls.MallEventsSearchAsync;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.ui.adapters.Mall.MallEventsAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MallEventSearchResultsFragment extends Fragment implements PaginatedDataLoader {

    // Async task
    private MallEventsSearchAsync mAsyncTask;

    // Search state
    private String mSearchTerm;
    /**
     * Taken from the "id" argument and sent as the first task parameter; it is null without that
     * argument.
     */
    private String mMallId;
    private String mMallName;

    // Adapters
    private MallEventsAdapter mAdapter;

    // UI
    private ListView mListView;
    private LinearLayout mProgressLL;
    private TextView mListTextView, mProgressBarTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if(args != null){

            if(args.containsKey("id")){
                mMallId = args.getString("id");
            }

            if(args.containsKey("name")){
                mMallName = args.getString("name");
            }

        }


        // Listens for the whole fragment life; onDestroy removes the registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSearchBroadcastReceiver,
                new IntentFilter("mall_search"));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {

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

        // The screen opens on the search prompt, with the list and progress bar hidden.
        showEmptySearchMessage();

    }

    /**
     * The prompt fades from 20% to full opacity over one second and stays opaque because of
     * setFillAfter.
     */
    private void showEmptySearchMessage() {

        mListTextView.setVisibility(View.VISIBLE);
        mListTextView.setText(getString(R.string.search_mall_events));

        mListView.setVisibility(View.GONE);
        mProgressLL.setVisibility(View.GONE);

        AlphaAnimation animation = new AlphaAnimation(0.2f, 1f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        mListTextView.startAnimation(animation);
    }

    /**
     * The label uses the raw term, e.g. Searching "tea shop", while the task receives the encoded
     * one.
     */
    private void showSearchProgressBar(String searchTerm){

        mProgressLL.setVisibility(View.VISIBLE);
        mProgressBarTextView.setText("Searching \"" + searchTerm + "\"");

        mListView.setVisibility(View.GONE);
        mListTextView.setText("");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSearchBroadcastReceiver);
    }

    @Override
    public void setNextPageData(Cursor cursor) {

    }

    @Override
    public void setFirstPageData(Cursor cursor) {
        // A result that arrives after detaching is closed, since no adapter will own it.
        if(isAdded())
        setCursor(cursor);
        else
        cursor.close();
    }

    @Override
    public void setCursor(Cursor cursor) {
        mListTextView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mProgressLL.setVisibility(View.GONE);

        // Every result set gets a fresh adapter. The old one is first unhooked from its cursor
        // through changeCursor(null).
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        mAdapter = new MallEventsAdapter(getActivity(), R.layout.list_item_mall_event, cursor,
                new String[]{}, new int[]{}, 0);
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void getNextPageData() {
        // Not implementing
    }

    @Override
    public void onNoInternet() {

        // Not implementing
    }

    @Override
    public void onNoMoreData() {

    }

    @Override
    public void onNoData() {

        // The guard keeps a late callback from touching views after the fragment leaves its
        // activity.
        if(isAdded()) {

            mProgressLL.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mListTextView.setText("No matching results.");
            mListTextView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void loadLocalData() {

        // Don't do anything
    }

    @Override
    public void onNoLocalData() {

        // Don't do anything

    }

    /**
     * Any running search is cancelled before the new one starts, so only the newest term's task
     * runs. Offline, it goes to onNoInternet, which does nothing in this fragment.
     */
    @Override
    public void getFirstPageData() {

        if(NetworkManager.isConnectedToInternet(getActivity())){

            if(mAsyncTask == null){
                executeAsyncTask();
            }else{
                mAsyncTask.cancel(true);
                executeAsyncTask();
            }

        }else{
            onNoInternet();
        }

    }

    @Override
    public void executeAsyncTask() {

        // Always page 1. On Honeycomb or later the task runs on the thread pool, not the serial
        // default executor.
        mAsyncTask = new MallEventsSearchAsync(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mMallId, mSearchTerm, "1");
        }else{
            mAsyncTask.execute(mMallId, mSearchTerm, "1");
        }
    }

    @Override
    public void somethingWentWrong() {

        if (isAdded()) {
            Crouton.makeText(getActivity(), getString(R.string.something_went_wrong), Style.ALERT, (ViewGroup) getView()).show();
        }

    }

    private BroadcastReceiver mSearchBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String searchTerm = intent.getStringExtra("search_term");

            try {

                // The term is encoded before its length is checked, e.g. "food court" becomes
                // "food+court". Lengths of two or more search. A single character cancels the
                // running task and leaves the current results or prompt. An empty term cancels and
                // restores the prompt.
                mSearchTerm = URLEncoder.encode(searchTerm, "UTF-8");

                if (searchTerm.length() >= 2) {

                    showSearchProgressBar(searchTerm);

                    getFirstPageData();

                } else if (searchTerm.length() == 1) {

                    if (mAsyncTask != null) {
                        mAsyncTask.cancel(true);
                    }

                } else if (searchTerm.length() == 0) {

                    if (mAsyncTask != null) {
                        mAsyncTask.cancel(true);
                    }
                    showEmptySearchMessage();

                }

            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available in Java, so this only logs.
                e.printStackTrace();
            }



        }
    };

}
