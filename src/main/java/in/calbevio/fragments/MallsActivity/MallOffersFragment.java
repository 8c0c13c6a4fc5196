/*
 * Lists the offers for one mall, with pull-to-refresh. The mall id and name come from the
 * arguments. getFirstPageData starts MallOffersAsync with the mall id and page number, and that
 * task reports back through the PaginatedDataLoader callbacks setFirstPageData, onNoData and the
 * others. Rows reach the list through setCursor, which builds the adapter once and swaps cursors
 * after that. Swipe refresh is turned off while a load runs and back on when a result or an error
 * arrives, and the scroll listener allows it only at the top of the list.
 */
package in.calbevio.fragments.MallsActivity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import in.calbevio.CalbeVioApplication;
import in.calbevio.R;
import in.calbevio.async.Mall.MallOffersAsync;
import in.calbevio.database.Mall.MallOffersManager;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.network.NetworkManager;
import in.calbevio.ui.adapters.Mall.MallOffersAdapter;

public class MallOffersFragment extends Fragment implements PaginatedDataLoader{

	/**
	 * Used as the adapter's tag and as the startingTag value that MallOfferDetailFragment checks
	 * to pick the "MallOffers" table.
	 */
	public static final String tag = MallOffersFragment.class.getSimpleName();
	
	private MallOffersAdapter mAdapter;
	private MallOffersManager mManager;
	
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private LinearLayout mProgressContainerLL;
	private ListView mListView;
	private TextView mListEmptyTextView;
	
	private Bundle mBundle;
	/**
	 * Page sent to MallOffersAsync. It is reset to 1 before a first-page load and is 2 after one
	 * succeeds.
	 */
	private int mPageNumber = 1;
	private String mMallId;
	private String mMallName;
	
	private MallOffersAsync mAsyncTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mManager = new MallOffersManager("MallOffers");
		mBundle = getArguments();
		if(mBundle != null){
			if(mBundle.containsKey("id")){
				mMallId = mBundle.getString("id");
			}
			if(mBundle.containsKey("name")){
				mMallName = mBundle.getString("name");
				// The title is set only when a name is passed.
				getActivity().setTitle("Offers at " + mMallName);
			}
		}
		// Runs after the name is read, because the screen name is built from mMallName.
		sendGoogleAnalyticsInfo();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_offers, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
		mProgressContainerLL = (LinearLayout)view.findViewById(R.id.progressContainer);
		mListView = (ListView)view.findViewById(android.R.id.list);
		mListEmptyTextView = (TextView)view.findViewById(R.id.listEmptyTextView);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Shown until setCursor, onNoData or couldNotGetData hides it.
		mProgressContainerLL.setVisibility(View.VISIBLE);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// When offline, a refresh shows a transient alert and leaves the current list in
				// place, unlike the first load, which shows the error text.
				if(NetworkManager.isConnectedToInternet(getActivity())){
					getFirstPageData();
				} else{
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
				// Only allow pull-to-refresh when the list is scrolled to the very top
				int top = -1;
				// The first visible row's top is at or below the list's top edge only when the
				// list is scrolled fully up; an empty list counts as the top, so refresh stays
				// possible.
				if(mListView != null && mListView.getChildCount() != 0){
					top = mListView.getChildAt(0).getTop();
				} else{
					top = 0;
				}
				mSwipeRefreshLayout.setEnabled(top >= 0);				
			}
		});
		getFirstPageData();
	}
	
	@Override
	public void setCursor(Cursor cursor) {
		mProgressContainerLL.setVisibility(View.GONE);
		mListEmptyTextView.setVisibility(View.GONE);
		// The first cursor creates the adapter, and later ones replace it through changeCursor, so
		// the list keeps its adapter across refreshes.
		if(mAdapter == null){
			mAdapter = new MallOffersAdapter(getActivity(), tag, R.layout.list_item_mall_offer, cursor, new String[]{}, new int[]{}, 0);
			mListView.setAdapter(mAdapter);
		} else{
			mAdapter.changeCursor(cursor);
		}
	}

	@Override
	public void loadLocalData() {
		
	}

	@Override
	public void onNoLocalData() {
		
	}

	/**
	 * Shows the "no offers" text and restores refresh, so the user can try again.
	 */
	@Override
	public void onNoData() {
		if(isAdded()){
			mListEmptyTextView.setVisibility(View.VISIBLE);
			mListEmptyTextView.setText(getString(R.string.no_mall_offers));
			mProgressContainerLL.setVisibility(View.GONE);
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setEnabled(true);
		}
	}

	@Override
	public void onNoInternet() {
		// getView() is the container for the alert, so it appears inside this fragment's layout.
		Crouton.makeText(getActivity(), getString(R.string.no_internet_connection), Style.ALERT, (ViewGroup)getView()).show();
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void somethingWentWrong() {
		
	}

	@Override
	public void getNextPageData() {
		
	}
	
	/**
	 * Same recovery as onNoData, but with the "could not get" message; used when the first load
	 * starts offline.
	 */
	private void couldNotGetData(){
		if(isAdded()){
			mListEmptyTextView.setVisibility(View.VISIBLE);
			mListEmptyTextView.setText(getString(R.string.could_not_get_mall_offers));
			mProgressContainerLL.setVisibility(View.GONE);
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setEnabled(true);
		}
	}
	
	@Override
	public void onNoMoreData() {

	}

	@Override
	public void getFirstPageData() {
		if(NetworkManager.isConnectedToInternet(getActivity())){
			// Refresh is disabled here so that a pull cannot start a second load while this one
			// runs.
			mSwipeRefreshLayout.setEnabled(false);
			mPageNumber = 1;
			executeAsyncTask();
		} else{
			couldNotGetData();
		}
	}
	
	@Override
	public void setFirstPageData(Cursor cursor) {
		if(isAdded()){
			mSwipeRefreshLayout.setRefreshing(false);
			// A null or empty cursor leaves the current list as it is; an empty one is closed, and
			// with no list shown yet the mall has no offers.
			if(cursor != null && cursor.getCount() > 0){
				// setNextPageData bumps the page from 1 to 2, and the line after sets 2 again, so
				// the next page is 2 either way.
				setNextPageData(cursor);
				mSwipeRefreshLayout.setEnabled(true);
				mPageNumber = 2;
				mListEmptyTextView.setVisibility(View.GONE);
			} else{
				if(cursor != null) cursor.close();
				if(mAdapter == null) onNoData();
				else mSwipeRefreshLayout.setEnabled(true);
			}
		}
	}
	
	@Override
	public void setNextPageData(Cursor cursor) {
		if(isAdded()){
			this.mPageNumber++;
			setCursor(cursor);
		}
	}

	@Override
	public void executeAsyncTask() {
		mAsyncTask = new MallOffersAsync(this);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// The page number is passed as a string, for example "1", next to the mall id in the
			// task's varargs.
			mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mMallId, mPageNumber+"");
		} else{
			mAsyncTask.execute(mMallId, mPageNumber+"");
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancelling stops a pending result from reaching this fragment after it is destroyed.
		if(mAsyncTask != null){
			mAsyncTask.cancel(true);
		}
		super.onDestroy();
	}
	
	private void sendGoogleAnalyticsInfo(){
		// For example, a mall name "Central" gives a screen name of "Central " followed by the
		// offers string resource.
		String requestString = mMallName + " " + getString(R.string.offers);
		Log.d(tag, "Analytics: " + requestString);
		Tracker t = ((CalbeVioApplication)getActivity().getApplication()).getTracker(CalbeVioApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(requestString);
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
