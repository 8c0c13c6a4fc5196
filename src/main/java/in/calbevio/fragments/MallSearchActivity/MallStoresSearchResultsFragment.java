/*
 * Shows store search results for one mall, fed by the same "mall_search" local broadcasts that
 * carry each typed term. A term of two or more characters starts a MallStoresSearchResultsAsync
 * with the mall id from the arguments and the encoded term. The results come back through the
 * DataLoader callbacks, with no paging: setFirstPageData wraps the Cursor in a
 * MallStoresSearchResultsAdapter, onNoData shows a no-results message, and somethingWentWrong
 * raises an alert. The receiver lives from onCreate to onDestroy, and the list, message and
 * progress views take turns being visible.
 */
package in.calbevio.fragments.MallSearchActivity;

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

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import in.calbevio.R;
import in.calbevio.async.search.malls.MallStoresSearchResultsAsync;
import in.calbevio.interfaces.DataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.ui.adapters.Mall.MallStoresSearchResultsAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MallStoresSearchResultsFragment extends Fragment implements DataLoader {
    /**
     * Keeps the latest search task so that a later broadcast can request its cancellation.
     */
    private MallStoresSearchResultsAsync mAsyncTask;
    /**
     * mSearchTerm is the URL-encoded term sent to the task. The raw term is used only for the
     * progress text.
     */
    private String mMallId, mMallName, mSearchTerm;
    private ListView mListView;
    private MallStoresSearchResultsAdapter mAdapter;
    private TextView mListTextView, mProgressBarTextView;
    private LinearLayout mProgressLL;

    private BroadcastReceiver mSearchBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The branch depends on the raw length. At two or more characters the term is
            // searched, at exactly one any running task is cancelled and the screen is left
            // unchanged, and at zero the task is cancelled and the prompt comes back. For example
            // "ab" searches, "a" only cancels, "" resets.
            String searchTerm = intent.getStringExtra("search_term");
            try {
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
                e.printStackTrace();
            }
        }
    };

    /**
     * Copies the "id" and "name" arguments into fields when they are attached. onCreate reads
     * getArguments again, so both paths set the same values.
     */
    @Override
    public void setArguments(@Nullable Bundle bundle) {
        super.setArguments(bundle);
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                mMallId = bundle.getString("id");
            }
            if (bundle.containsKey("name")) {
                mMallName = bundle.getString("name");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                mMallId = bundle.getString("id");
            }
            if (bundle.containsKey("name")) {
                mMallName = bundle.getString("name");
            }
        }
        // Registered once per fragment instance, not per view, and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSearchBroadcastReceiver, new IntentFilter("mall_search"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns the shared search-results layout without attaching it, as the fragment manager
        // adds it to the container itself.
        return inflater.inflate(R.layout.fragment_x_search_results, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListTextView = (TextView) view.findViewById(R.id.listTextView);
        mListView = (ListView) view.findViewById(R.id.listView);
        mProgressLL = (LinearLayout) view.findViewById(R.id.progressBarLL);
        mProgressBarTextView = (TextView) view.findViewById(R.id.progressBarTextView);
        // Each newly created view begins on the search prompt.
        showEmptySearchMessage();
    }

    private void showEmptySearchMessage() {
        mListTextView.setVisibility(View.VISIBLE);
        mListTextView.setText(getString(R.string.search_stores));
        mListView.setVisibility(View.GONE);
        mProgressLL.setVisibility(View.GONE);
        // The prompt fades from 0.2 to 1.0 alpha over one second, and fill-after keeps it fully
        // opaque when the animation finishes.
        AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        mListTextView.startAnimation(animation);
    }

    private void showSearchProgressBar(String searchTerm) {
        mProgressLL.setVisibility(View.VISIBLE);
        // The message quotes the unencoded term, e.g. Searching "café", while the task gets
        // "caf%C3%A9".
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
    public void onNoInternet() {

    }

    @Override
    public void onNoData() {
        // Updates the views only while the fragment is attached to its activity.
        if (isAdded()) {
            mProgressLL.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mListTextView.setText("No matching results.");
            mListTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getFirstPageData() {
        // The connection check comes first, so offline no task starts. A previous task is asked to
        // cancel before the new one is created, so the newest term replaces any older search.
        if (NetworkManager.isConnectedToInternet(getActivity())) {
            if (mAsyncTask == null) {
                executeAsyncTask();
            } else {
                mAsyncTask.cancel(true);
                executeAsyncTask();
            }
        } else {
            onNoInternet();
        }
    }

    @Override
    public void setFirstPageData(final Cursor result) {
        // If the fragment has been detached, the cursor has no adapter to own it and is closed
        // here.
        if (isAdded()) {
            setCursor(result);
        } else {
            result.close();
        }
    }

    @Override
    public void setCursor(Cursor result) {
        mListTextView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mProgressLL.setVisibility(View.GONE);
        // The old adapter releases its cursor through changeCursor(null) before the new adapter is
        // built over result and set on the list.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        mAdapter = new MallStoresSearchResultsAdapter(getActivity(), R.layout.list_item_store_search, result, new String[]{}, new int[]{}, 0);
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
        // Stores the new task before starting it, so that getFirstPageData can cancel it later.
        // The arguments are the mall id and the encoded term only.
        mAsyncTask = new MallStoresSearchResultsAsync(this);
        mAsyncTask.execute(mMallId, mSearchTerm);
    }

    @Override
    public void somethingWentWrong() {
        // Attaches the alert Crouton to the fragment's root view, and only while the fragment is
        // attached.
        if (isAdded()) {
            Crouton.makeText(getActivity(), getString(R.string.something_went_wrong), Style.ALERT, (ViewGroup) getView()).show();
        }
    }
}
