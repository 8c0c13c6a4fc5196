/*
 * Lists the stores of one category in the current city. The category id and name come from the
 * fragment arguments, and the city comes from a JSON string in CalbeVioPreferences, defaulting to
 * Mumbai with id 1. On view creation it shows cached rows from StoresByCategoryManager straight
 * away and then, if online, starts a StoresByCategoryAsync given this fragment as its
 * PaginatedDataLoader, whose callbacks here update the list or show messages. One
 * StoresByCategoryAdapter is built from the first cursor, and later cursors are swapped into it.
 * Pull-to-refresh reruns the network load and is enabled only while the list is at its top.
 */
package in.calbevio.fragments;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import in.calbevio.R;
import in.calbevio.async.StoresByCategoryAsync;
import in.calbevio.database.StoresByCategoryManager;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.pojos.City;
import in.calbevio.preferences.CalbeVioPreferences;
import in.calbevio.ui.adapters.StoresByCategoryAdapter;

public class StoresByCategoryFragment extends Fragment implements PaginatedDataLoader {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ListView mListView;

    private StoresByCategoryAsync mAsyncTask;

    private LinearLayout mProgressContainerLL;

    private TextView mListEmptyTextView;

    /**
     * Set by loadLocalData. When offline, getFirstPageData shows the could-not-load message only
     * if this is false, so cached rows are never replaced by that message.
     */
    private boolean mLocalData = false;

    private String mCategoryId;

    private String mCategoryName;

    private StoresByCategoryManager mManager;

    private CalbeVioPreferences mPreferences;

    /**
     * Used both for the cache query and for the network task, passed as a string. It stays 1
     * unless setDefaultCity finds a saved city.
     */
    private int mCityId = 1;

    private City mCity;

    private String mCityName="Mumbai";

    /**
     * Created by the first setCursor call and reused for every later cursor.
     */
    private StoresByCategoryAdapter mAdapter;

    private String mMallId;

    private String mMallName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mManager = new StoresByCategoryManager();
        mPreferences = new CalbeVioPreferences(getActivity());

        if (bundle != null) {

            // "category_id" is optional. Without it mCategoryId stays null and is passed as null
            // to the cache query and to the task.
            if (bundle.containsKey("category_id")){
                mCategoryId = bundle.getString("category_id");
            }

            mCategoryName = bundle.getString("category_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_stores_by_category, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mProgressContainerLL = (LinearLayout) view.findViewById(R.id.progressContainer);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListEmptyTextView = (TextView) view.findViewById(R.id.listEmptyTextView);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The progress view stays up until a cursor arrives or an empty or error message replaces
        // it.
        mProgressContainerLL.setVisibility(View.VISIBLE);

        // Pull-to-refresh starts disabled. setCursor enables it, and from then on the scroll
        // listener keeps it enabled only at the top of the list.
        mSwipeRefreshLayout.setEnabled(false);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                if (NetworkManager.isConnectedToInternet(getActivity())) {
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
                // pull-to-refresh only while the list is scrolled to the top
                int topRowVerticalPosition = (mListView == null || mListView.getChildCount() == 0) ?
                        0 : mListView.getChildAt(0).getTop();
                // If the first child's top is 0, the list is at the top and refresh is enabled.
                // Scrolled 30 px down, the top is -30 and refresh is disabled. An empty list
                // counts as being at the top.
                mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        // mCityId must be set before loadLocalData and getFirstPageData read it. Cached rows are
        // shown before the network result arrives.
        setDefaultCity();

        loadLocalData();

        getFirstPageData();
    }

    private void setDefaultCity() {

        // Holds a City as JSON. An empty or missing value falls back to the Mumbai title and city
        // id 1.
        String cityJson = mPreferences.getCurrentCity();
        if (!TextUtils.isEmpty(cityJson)) {
            Gson gson = new Gson();
            mCity = gson.fromJson(cityJson, City.class);
            mCityId = mCity.getId();
            // The title is built from the saved city name and the category name, for example "Pune
            // Electronics Stores".
            getActivity().setTitle(mCity.getName() + " " +mCategoryName + " Stores");
        } else {
            getActivity().setTitle("Mumbai " +mCategoryName + " Stores");
            mCityId = 1;
        }
    }

    @Override
    public void setNextPageData(Cursor cursor) {

    }

    @Override
    public void getNextPageData() {

    }

    @Override
    public void onNoMoreData() {

    }

    @Override
    public void onNoInternet() {

        // The Crouton is attached inside this fragment's own view rather than the activity's.
        Crouton.makeText(getActivity(), getString(R.string.no_internet_connection),
                Style.ALERT, (ViewGroup) getView()).show();

        // Stops the spinner started by a pull-to-refresh that could not go online.
        mSwipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onNoData() {

        // The isAdded check guards against the task calling back after the fragment has been
        // detached.
        if (isAdded()) {
            mListEmptyTextView.setVisibility(View.VISIBLE);
            mListEmptyTextView.setText(getString(R.string.no_store_listing_for_this_store));
            mProgressContainerLL.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void somethingWentWrong() {

    }

    @Override
    public void getFirstPageData() {

        // Offline with cached rows, nothing happens here, so the cached list stays on screen.
        if (NetworkManager.isConnectedToInternet(getActivity())) {

            executeAsyncTask();

        } else {

            if (!mLocalData) {
                onNoLocalData();
            }
        }

    }

    @Override
    public void setFirstPageData(Cursor cursor) {

        // A cursor with no rows is ignored, so whatever was on screen, whether cached rows or the
        // progress view, remains.
        if (isAdded() && cursor.getCount() > 0) {

            setCursor(cursor);

        }

    }

    @Override
    public void setCursor(Cursor cursor) {

        // Hides the progress view and any earlier empty or error message before showing rows.
        mProgressContainerLL.setVisibility(View.GONE);
        mListEmptyTextView.setVisibility(View.GONE);

        mSwipeRefreshLayout.setRefreshing(false);
        // The first rows enable pull-to-refresh, which was disabled in onViewCreated.
        mSwipeRefreshLayout.setEnabled(true);

        // The first cursor creates the adapter, and later ones go through changeCursor, which
        // closes the old cursor.
        if (mAdapter == null) {
            String[] from = new String[]{};
            int[] to = new int[]{};
            mAdapter = new StoresByCategoryAdapter(getActivity(), R.layout.list_item_x_store, cursor, from, to, 0);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(cursor);
            // A list view made again while this fragment was kept has no adapter yet.
            if (mListView.getAdapter() != mAdapter) {
                mListView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void loadLocalData() {

        // The city id is turned into a string, so 1 becomes "1", to match the string arguments
        // used by the task.
        Cursor cursor = mManager.getCursor("" + mCityId, mCategoryId);

        if (cursor != null && cursor.getCount() > 0) {

            setCursor(cursor);

            // Cached rows arrive without a pull, so any refresh spinner is cleared here.
            mSwipeRefreshLayout.setRefreshing(false);

            mLocalData = true;

        } else {

            mLocalData = false;

            if (cursor != null) {
                // A cursor with no rows is closed here because it is never handed to the adapter.
                cursor.close();
            }

        }
    }

    @Override
    public void onNoLocalData() {

        if (isAdded()) {
            mListEmptyTextView.setVisibility(View.VISIBLE);
            mListEmptyTextView.setText(getString(R.string.could_not_load_stores));
            mProgressContainerLL.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void executeAsyncTask() {

        // Each call makes a new task and replaces the field, so onDestroy cancels only the most
        // recent one.
        mAsyncTask = new StoresByCategoryAsync(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Task arguments are the city id string followed by the category id, the same pair
            // loadLocalData queries with.
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + mCityId, mCategoryId);
        } else {
            mAsyncTask.execute("" + mCityId, mCategoryId);
        }

    }

    @Override
    public void onDestroy() {

        if (mAsyncTask != null) {
            // Cancelling with interruption stops the load once the fragment is gone, and AsyncTask
            // then skips onPostExecute.
            mAsyncTask.cancel(true);
        }

        super.onDestroy();
    }
}
