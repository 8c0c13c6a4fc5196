/*
 * Shows a list of cities and returns the one the user taps to the host activity. onCreate builds a
 * CitiesManager and sends an analytics screen view. onViewCreated shows a progress panel, tries
 * the locally stored cursor, and then starts CitiesAsync if the device is online. Cursors from any
 * source end in setCursor, which hides the progress panel, reveals the list, and builds or swaps
 * the adapter. A tap turns that row into JSON, sets it as the activity result under CHANGE_CITY,
 * and finishes the activity; onDestroy cancels the background task.
 */
package in.calbevio.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.calbevio.CalbeVioApplication;
import in.calbevio.R;
import in.calbevio.async.CitiesAsync;
import in.calbevio.database.CitiesManager;
import in.calbevio.interfaces.DataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.ui.BaseActivity;
import in.calbevio.ui.adapters.CitiesAdapter;
import in.calbevio.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CitiesFragment extends Fragment implements DataLoader {

    /**
     * Used as the log tag for the analytics message.
     */
    public static final String tag = CitiesFragment.class.getSimpleName();
    /**
     * Screen name given to the analytics tracker.
     */
    public static final String mGA_TAG =  "City Selection";
    private ListView mListView;
    private LinearLayout mProgressBarLL;
    private ProgressBar mProgressBar;
    /**
     * True only when the local cursor held at least one row.
     */
    private boolean mLocalData = false;
    private CitiesManager mManager;
    private CitiesAsync mCitiesAsync;
    private CitiesAdapter mAdapter;
    private TextView mProgressbarTextView;

    public CitiesFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = new CitiesManager();
        // getActivity() is non-null here because onCreate runs after attach, and its application
        // must be a CalbeVioApplication for the cast in sendGoogleAnalyticsInfo.
        sendGoogleAnalyticsInfo();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,@Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cities, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        mListView = (ListView)view.findViewById(R.id.citiesListView);
        mProgressBarLL = (LinearLayout) view.findViewById(R.id.progressBarLL);
        mProgressBarLL.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mProgressbarTextView = (TextView) view.findViewById(R.id.progressBarTextView);
        mListView.setVisibility(View.GONE);
        // Local rows are shown first so the list fills while the network task runs; the task is
        // started whether or not local data was found.
        loadLocalData();
        executeAsyncTask();
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask does not run
        // onPostExecute, so no result reaches this destroyed fragment.
        if(mCitiesAsync != null)
            mCitiesAsync.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onNoInternet() {

    }

    @Override
    public void onNoData() {

    }

    @Override
    public void getFirstPageData() {

    }

    @Override
    public void setFirstPageData(Cursor cursor) {
        setCursor(cursor);
    }

    @Override
    public void setCursor(Cursor cursor) {
        mProgressBar.setVisibility(View.GONE);
        mProgressBarLL.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // The first cursor creates the adapter; later cursors go through changeCursor, which
        // closes the cursor it replaces.
        if (mAdapter == null) {
            mAdapter = new CitiesAdapter(getActivity(),
                    R.layout.list_item_city,
                    cursor,
                    new String[] {},
                    new int[] {},
                    0);

            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(cursor);
            // A list view made again while this fragment was kept has no adapter yet.
            if (mListView.getAdapter() != mAdapter) {
                mListView.setAdapter(mAdapter);
            }
        }
        // The listener is replaced on every call, so only one is ever attached.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cursor is read from the adapter at click time, so it is whichever cursor was
                // swapped in last, not the one passed to this call.
                Cursor cursor = ((SimpleCursorAdapter) mListView.getAdapter()).getCursor();
                try {
                    JSONObject jsonObject = Utils.getJsonFromCursor(cursor,position);
                    Intent intent = new Intent();
                    intent.putExtra("city" , jsonObject.toString());
                    getActivity().setResult(BaseActivity.CHANGE_CITY,intent);
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void loadLocalData() {
        Cursor cursor = mManager.getCursor();
        // A null or empty local cursor leaves the progress panel up and the list hidden until the
        // network task delivers.
        if(cursor != null && cursor.getCount() > 0) {
            setCursor(cursor);
            mLocalData = true;
        }
        else
            mLocalData = false;
    }

    @Override
    public void onNoLocalData() {

    }

    @Override
    public void executeAsyncTask() {
        // When offline, onNoInternet is called, which has an empty body here, so the progress
        // panel stays unless local data already replaced it.
        if(NetworkManager.isConnectedToInternet(getActivity())) {
            mCitiesAsync = new CitiesAsync(this);
            // From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor
            // lets this task run in parallel with others.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                mCitiesAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                mCitiesAsync.execute();
        }
        else {
            onNoInternet();
        }
    }

    @Override
    public void somethingWentWrong() {

    }

    private void sendGoogleAnalyticsInfo() {
        Log.d(tag, "Analytics: " + mGA_TAG);
        Tracker t = ((CalbeVioApplication) getActivity().getApplication()).
                getTracker(CalbeVioApplication.TrackerName.APP_TRACKER);
        t.setScreenName(mGA_TAG);
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
