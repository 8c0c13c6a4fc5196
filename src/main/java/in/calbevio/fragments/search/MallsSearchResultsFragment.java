/*
 * Shows mall search results in a list, reacting to search terms sent as local broadcasts with the
 * "app_search" action. A receiver registered in onCreate stores the URL-encoded term in
 * mSearchTerm; when the raw term has at least two characters it shows a progress row and calls
 * getFirstPageData, which replaces any running MallSearchAsync with a new one. Results return
 * through the DataLoader callbacks: setFirstPageData hands the cursor to setCursor for a new
 * MallSearchResultsAdapter, and onNoData shows a no-results line. All UI helpers work on the views
 * found in onViewCreated, and the receiver is unregistered in onDestroy.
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
import in.calbevio.async.search.app.MallSearchAsync;
import in.calbevio.interfaces.DataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.ui.adapters.Mall.MallSearchResultsAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MallsSearchResultsFragment extends Fragment implements DataLoader {
    /**
     * Adapter bound to the most recent result cursor; it is replaced in setCursor and null before
     * any result.
     */
    private MallSearchResultsAdapter mAdapter;
    private TextView mListTextView;
    private ListView mListView;

    private LinearLayout mProgressLL;
    private TextView mProgressBarTextView;

    /**
     * Latest term in URL-encoded form, used as the task argument in executeAsyncTask.
     */
    private String mSearchTerm;

    /**
     * Handle to the running or last search task, used to cancel it when the term changes or is
     * cleared.
     */
    private MallSearchAsync mAsyncTask;

    /**
     * Public no-argument constructor needed for the framework to re-create the fragment.
     */
    public MallsSearchResultsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered for the whole onCreate to onDestroy span, not just while the
        // view exists.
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

        // A new view always opens on the malls prompt.
        showEmptySearchMessage();
    }

    /**
     * Prompt state: the hint is shown and fades from 20% to full opacity over one second, with the
     * list and progress row hidden.
     */
    private void showEmptySearchMessage() {
        mListTextView.setVisibility(View.VISIBLE);
        mListTextView.setText(getString(R.string.search_malls));
        mListView.setVisibility(View.GONE);
        mProgressLL.setVisibility(View.GONE);

        AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(1000);
        // Leaves the text at its end opacity once the fade is over.
        animation.setFillAfter(true);
        mListTextView.startAnimation(animation);
    }


    // Show ProgressBar when no result is loaded
    private void showSearchProgressBar(String searchTerm) {
        mProgressLL.setVisibility(View.VISIBLE);
        // Displays the raw term; "mall 1" shows as typed while the encoded "mall+1" goes to the
        // task.
        mProgressBarTextView.setText("Searching \"" + searchTerm + "\"");

        mListView.setVisibility(View.GONE);

        // Empties the text without hiding the view.
        mListTextView.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the receiver is dropped from the local broadcast
        // manager.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSearchBroadcastReceiver);
    }

    private BroadcastReceiver mSearchBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String searchTerm = intent.getStringExtra("search_term");

            try {
                // Stored before the length test, so a one-character term still overwrites the
                // previous encoded term.
                mSearchTerm = URLEncoder.encode(searchTerm, "UTF-8");

                // Raw length picks the action: "ab" searches, "a" cancels the running task and
                // leaves the screen unchanged, and "" cancels and returns to the prompt.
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
                // When encoding fails, the error is printed and both the stored term and the
                // screen are left as they were.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onNoInternet() {

    }

    @Override
    public void onNoData() {
        // Guards against a task finishing after the fragment has left its activity.
        if (isAdded()){
            mProgressLL.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);

            mListTextView.setText("No matching results.");
            mListTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getFirstPageData() {
        // Only a connected device starts a task; otherwise onNoInternet is called.
        if (NetworkManager.isConnectedToInternet(getActivity())){
            if (mAsyncTask == null){
                executeAsyncTask();
            } else {
                // Cancels the previous task before starting the next, so the older search is asked
                // to stop.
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
            // Nothing will adopt the cursor once the fragment is detached, so it is closed here.
            data.close();
        }
    }

    @Override
    public void setCursor(Cursor data) {
        mListTextView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mProgressLL.setVisibility(View.GONE);

        // The previous adapter gives up its cursor before the new adapter takes the new one.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        // Empty column and view-id arrays, so no columns are mapped through them.
        mAdapter = new MallSearchResultsAdapter(getActivity(), R.layout.list_item_mall_search_result, data, new String[]{}, new int[]{}, 0);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void executeAsyncTask() {
        // A fresh task per search, with this fragment receiving its callbacks.
        mAsyncTask = new MallSearchAsync(this);
        mAsyncTask.execute(mSearchTerm);
    }
}
