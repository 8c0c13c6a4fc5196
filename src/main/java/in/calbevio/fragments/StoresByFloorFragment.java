/*
 * Lists the stores on one floor of one mall, taking the mall id and floor number from the "id" and
 * "floor_no" arguments. Cached rows from StoresManager are shown first, then a StoresByFloorAsync
 * task is started for page 1, with this fragment handed to it as the PaginatedDataLoader that
 * receives results. The search box queries the local store table again on each keystroke and swaps
 * in a new adapter. The voice button launches the speech recognizer, whose first result fills the
 * search box and so runs that same query. Pull-to-refresh is allowed only while the list sits at
 * its top.
 */
package in.calbevio.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import in.calbevio.R;
import in.calbevio.async.StoresByFloorAsync;
import in.calbevio.database.StoresManager;
import in.calbevio.database.Tables;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.ui.adapters.Mall.MallStoresAdapter;

public class StoresByFloorFragment extends Fragment implements PaginatedDataLoader, Tables.Malls, Tables.Stores, View.OnClickListener {
    private MallStoresAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private LinearLayout mProgressContainerLL;
    private StoresByFloorAsync mAsyncTask;
    /**
     * Set to 1 when a request starts and to 2 once page 1 is handled, whether it had rows or not.
     */
    private int mPageNumber;
    private String mMallId = null;
    private int mFloorNumber;
    private TextView mListEmptyTextView;
    /**
     * True while cached rows are shown; getFirstPageData reads it to decide whether to show the
     * cache-missing message when offline.
     */
    private boolean mLocalData = false;
    private EditText mSearchEditText;
    private ImageView mVoiceSearchImageView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate; a missing "id" leaves the mall id null and a
        // missing "floor_no" leaves floor 0.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if(bundle.containsKey("id")) {
                mMallId = bundle.getString("id");
            }
            if(bundle.containsKey("floor_no")) {
                mFloorNumber = bundle.getInt("floor_no");
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stores, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mProgressContainerLL = (LinearLayout) view.findViewById(R.id.progressContainer);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListEmptyTextView = (TextView) view.findViewById(R.id.listEmptyTextView);

        mSearchEditText = (EditText) view.findViewById(R.id.searchEditText);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                StoresManager manager = new StoresManager("Stores");
                // Matches the typed text within this mall and floor, with the floor passed as a
                // string, for example floor 3 as "3".
                Cursor cursor = manager.getCursor(mMallId, s.toString(), mFloorNumber+"");
                // A search with no matches keeps the current list on screen instead of showing an
                // empty one, and its cursor is closed.
                if(cursor.getCount() > 0) {
                    resetCursor(cursor);
                } else {
                    cursor.close();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mVoiceSearchImageView = (ImageView) view.findViewById(R.id.voiceSearchImageView);
        mVoiceSearchImageView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressContainerLL.setVisibility(View.VISIBLE);
        // Refresh starts off while the first load runs; the scroll listener and a non-empty first
        // page turn it back on.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(NetworkManager.isConnectedToInternet(getActivity())) {
                    getFirstPageData();
                } else {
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
                // Takes the top edge of the first visible child; an empty list counts as 0, so
                // refresh is allowed when there is nothing to scroll.
                int topRowVerticalPosition =
                        (mListView == null || mListView.getChildCount() == 0) ?
                                0 : mListView.getChildAt(0).getTop();
                // A negative top means the list is scrolled down, and disabling refresh then keeps
                // an upward scroll from triggering a reload.
                mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        loadLocalData();
        getFirstPageData();
    }

    /**
     * Hides the progress container and shows cached rows if there are any.
     */
    public void onNoInternetFirstTime() {
        mProgressContainerLL.setVisibility(View.GONE);
        loadLocalData();
    }

    @Override
    public void loadLocalData() {
        StoresManager manager = new StoresManager("Stores");
        // The null check lets a missing cursor count as no cached rows.
        Cursor cursor = manager.getFloorCursor(mMallId, mFloorNumber+"");
        if(cursor != null && cursor.getCount() > 0) {
            setCursor(cursor);
            mSwipeRefreshLayout.setRefreshing(false);
            mLocalData = true;
        } else {
            if(cursor != null) cursor.close();
            mLocalData = false;
        }
    }

    @Override
    public void onNoInternet() {
        // The alert is attached to this fragment's view, and the spinner is stopped because no
        // request was started.
        Crouton.makeText(getActivity(), getString(R.string.no_internet_connection), Style.ALERT, (ViewGroup) getView()).show();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onNoData() {
        if(isAdded()) {
            mListEmptyTextView.setVisibility(View.VISIBLE);
            mListEmptyTextView.setText(getString(R.string.no_store_listing_for_this_store));
            mProgressContainerLL.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNoLocalData() {
        if(isAdded()) {
            mListEmptyTextView.setVisibility(View.VISIBLE);
            mListEmptyTextView.setText(getString(R.string.could_not_load_stores));
            mProgressContainerLL.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Requests for this screen are started from getFirstPageData instead.
     */
    @Override
    public void executeAsyncTask() {

    }

    @Override
    public void somethingWentWrong() {

    }

    @Override
    public void getFirstPageData() {
        if(NetworkManager.isConnectedToInternet(getActivity())) {
            // Cancelling first leaves only the newest request live, so onDestroy has a single task
            // to cancel.
            if(mAsyncTask != null) {
                mAsyncTask.cancel(true);
            }
            mAsyncTask = new StoresByFloorAsync(this);
            // The parameters are the mall id, the floor as a string, and page "1"; mPageNumber is
            // set after the task is started.
            mAsyncTask.execute(mMallId, mFloorNumber+"", 1+"");
            mPageNumber = 1;
        } else {
            if(!mLocalData) {
                onNoLocalData();
            }
        }
    }

    @Override
    public void setFirstPageData(Cursor cursor) {
        if(isAdded()) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (cursor != null && cursor.getCount() > 0) {
                // Rows go through setNextPageData, which raises mPageNumber from 1 to 2, and then
                // pull-to-refresh is turned on.
                setNextPageData(cursor);
                mSwipeRefreshLayout.setEnabled(true);
            } else if(cursor != null) {
                cursor.close();
            }
            // An empty result hides the empty text and keeps the current rows; with no rows yet
            // the floor has no stores.
            mListEmptyTextView.setVisibility(View.GONE);
            mPageNumber = 2;
            // A null adapter means neither the cache nor this page ever gave rows, so the
            // no-stores message is shown.
            if(mAdapter == null) {
                onNoData();
            }
        }
    }

    @Override
    public void setNextPageData(Cursor cursor) {
        if(isAdded()) {
            // Counts each delivered page before its cursor replaces the list contents.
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
    public void setCursor(Cursor cursor) {
        mProgressContainerLL.setVisibility(View.GONE);
        mListEmptyTextView.setVisibility(View.GONE);
        // The first cursor creates the adapter; later cursors replace (and close) the adapter's.
        if(mAdapter == null) {
            mAdapter = new MallStoresAdapter(getActivity(), R.layout.list_item_mall_store, cursor, new String[0], new int[0], 0);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(cursor);
        }
    }

    /**
     * Used by search; unlike setCursor, it always builds a new adapter, and later setCursor calls
     * then change cursors on this new one.
     */
    public void resetCursor(Cursor cursor) {
        mProgressContainerLL.setVisibility(View.GONE);
        mListEmptyTextView.setVisibility(View.GONE);
        MallStoresAdapter oldAdapter = mAdapter;
        mAdapter = new MallStoresAdapter(getActivity(), R.layout.list_item_mall_store, cursor, new String[0], new int[0], 0);
        mListView.setAdapter(mAdapter);
        // The old adapter is dropped, so its cursor is closed.
        if(oldAdapter != null) {
            oldAdapter.changeCursor(null);
        }
    }

    @Override
    public void onDestroy() {
        // The pending task is cancelled before super.onDestroy so a late result is not delivered
        // to this fragment.
        if(mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voiceSearchImageView:
                // The free-form model suits spoken store names; request code 2 is the one
                // onActivityResult handles.
                Intent voiceSearch = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                voiceSearch.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                try {
                    startActivityForResult(voiceSearch, 2);
                } catch (ActivityNotFoundException e) {
                    // Thrown when the device has no activity that handles speech recognition.
                    Toast.makeText(getActivity(), "Oops! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // Only a successful result with data is used; the recognizer's first candidate is
                // toasted and then set as the search text.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String spokenText = result.get(0);
                    Toast.makeText(getActivity(), spokenText, Toast.LENGTH_LONG).show();
                    // Setting the text fires the TextWatcher, so the spoken words run the same
                    // local search as typed ones.
                    mSearchEditText.setText(spokenText);
                }
                break;
        }
    }
}
