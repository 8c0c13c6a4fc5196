/*
 * Shows the details of one mall offer read from a local table. onCreate takes the row id and the
 * starting tag from the arguments, and the tag picks which table the manager reads. onViewCreated
 * binds the views and then starts an AsyncTask that queries the row off the main thread. showOffer
 * fills the views on the main thread and wires the tap actions for dialling, WhatsApp and the
 * store map. A progress bar covers the content until a row arrives, and onDestroy cancels a
 * pending query.
 */
package in.calbevio.fragments.MallsActivity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.calbevio.R;
import in.calbevio.database.Mall.MallOffersManager;
import in.calbevio.fragments.MallSearchActivity.MallOffersSearchResultsFragment;
import in.calbevio.ui.MallStoreMapActivity;
import in.calbevio.utils.Utils;

public class MallOfferDetailFragment extends Fragment{

	/**
	 * Argument key constant; the arguments this class reads are "_id" and "startingTag".
	 */
	public static final String sTableNameKey = "tableName";
	
	private ProgressBar mProgressBar;
	private ScrollView mOfferScrollView;
	private ImageView mOfferImageView;
	private TextView mStoreNameTextView;
	private TextView mOfferTitleTextView;
	private TextView mOfferDescriptionTextView;
	private TextView mEndsTextView;
	private TextView mPhoneNumberTextView;
	private TextView mMobileNumberTextView;
	private TextView mWhatsappTextView;
	private TextView mShowOnMapTextView;
	
	/**
	 * Row id passed straight to getMallOffer; it stays null when the arguments carry no "_id".
	 */
	private String mRowId;
	private String mTableName;
	private MallOffersManager mManager;
	/**
	 * Tag of the list fragment that opened this screen, compared against MallOffersFragment.tag
	 * and MallOffersSearchResultsFragment.tag.
	 */
	private String mStartingTag;
	
	/**
	 * Kept so onDestroy can cancel a query that is still running.
	 */
	private AsyncTask<Void, Void, Cursor> mAsyncTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		
		if(bundle != null){
			if(bundle.containsKey("_id")){
				mRowId = bundle.getString("_id");
			}
		}
		if(bundle.containsKey("startingTag")){
			mStartingTag = bundle.getString("startingTag");
			// The table to read from depends on which list opened this detail screen
			if(mStartingTag.equals(MallOffersFragment.tag)){
				mManager = new MallOffersManager("MallOffers");
			} else if(mStartingTag.equals(MallOffersSearchResultsFragment.tag)){
				mManager = new MallOffersManager("MallOffersSearchResults");
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_mall_offer_detail, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		mOfferScrollView = (ScrollView)view.findViewById(R.id.offerScrollView);
		mOfferImageView = (ImageView)view.findViewById(R.id.offerImageView);
		mStoreNameTextView = (TextView)view.findViewById(R.id.storeNameTextView);
		mOfferTitleTextView = (TextView)view.findViewById(R.id.offerTitleTextView);
		mOfferDescriptionTextView = (TextView)view.findViewById(R.id.offerDescriptionTextView);
		mEndsTextView = (TextView)view.findViewById(R.id.endsTextView);
		mShowOnMapTextView = (TextView)view.findViewById(R.id.showOnMapTextView);
		mPhoneNumberTextView = (TextView)view.findViewById(R.id.phoneNumberTextView);
		mMobileNumberTextView = (TextView)view.findViewById(R.id.mobileNumberTextView);
		mWhatsappTextView = (TextView)view.findViewById(R.id.whatsappTextView);
		// Runs last, because onPreExecute and showOffer use the view fields assigned above.
		executeAsyncTask();
	}
	
	private void executeAsyncTask(){
		// onPreExecute hides the content behind the progress bar, the query runs in
		// doInBackground, and onPostExecute hands the cursor to showOffer on the main thread.
		mAsyncTask = new AsyncTask<Void, Void, Cursor>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressBar.setVisibility(View.VISIBLE);
				mOfferScrollView.setVisibility(View.GONE);
			}

			@Override
			protected Cursor doInBackground(Void... params) {
				return mManager.getMallOffer(mRowId);
			}
			
			@Override
			protected void onPostExecute(Cursor result) {
				super.onPostExecute(result);
				showOffer(result);
			}
		};
		
		// From Honeycomb on, plain execute() runs tasks one after another, so the thread pool lets
		// this query run alongside other tasks; older versions use execute().
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else{
			mAsyncTask.execute();
		}
	}
	
	
	/**
	 * The cursor is captured by the map click listener and read again on each tap, so it stays
	 * open and on its first row after this method returns.
	 */
	private void showOffer(final Cursor cursor){
		// The query can finish after the fragment is detached, when getActivity() would be null
		// and the views are gone, so nothing is touched then.
		if(isAdded()){
			// With zero rows, the progress bar stays visible and the content stays hidden.
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				final String offerImage = cursor.getString(cursor.getColumnIndex("image"));
				Picasso.with(getActivity()).load(offerImage).into(mOfferImageView);
				final String storeName = cursor.getString(cursor.getColumnIndex("store_name"));
				mStoreNameTextView.setText(storeName);
				String offerTitle = cursor.getString(cursor.getColumnIndex("name"));
				mOfferTitleTextView.setText(offerTitle);
				final String offerDescription = cursor.getString(cursor.getColumnIndex("description"));
				mOfferDescriptionTextView.setText(offerDescription);
				final String ends = cursor.getString(cursor.getColumnIndex("end_date"));
				// An empty or null end date hides its line; otherwise, for example, "31 Dec" shows
				// as "Ends: 31 Dec".
				if(TextUtils.isEmpty(ends)){
					mEndsTextView.setVisibility(View.GONE);
				} else{
					mEndsTextView.setText("Ends: " + ends);
				}
				final String phoneNumber = cursor.getString(cursor.getColumnIndex("phone"));
				final String mobileNumber = cursor.getString(cursor.getColumnIndex("mobile"));
				
				if(TextUtils.isEmpty(phoneNumber)){
					mPhoneNumberTextView.setVisibility(View.GONE);
				} else{
					mPhoneNumberTextView.setText(phoneNumber);
					mPhoneNumberTextView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Utils.openDialer(getActivity(), phoneNumber);
						}
					});
				}
				
				// A mobile number drives both the mobile line and the WhatsApp action, so an empty
				// one hides both.
				if(TextUtils.isEmpty(mobileNumber)){
					mMobileNumberTextView.setVisibility(View.GONE);
					mWhatsappTextView.setVisibility(View.GONE);
				} else{
					mMobileNumberTextView.setText(mobileNumber);
					mMobileNumberTextView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Utils.openDialer(getActivity(), mobileNumber);
						}
					});
					mWhatsappTextView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Utils.openWhatsAppChat(getActivity(), mobileNumber);
						}
					});
				}
				
				mShowOnMapTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// These columns are read only when the user taps, from the same row the
						// cursor was left on.
						String mallName = cursor.getString(cursor.getColumnIndex("mall_name"));
						String storeFloorNumber = cursor.getString(cursor.getColumnIndex("floor_no"));
						String storeLat = cursor.getString(cursor.getColumnIndex("latitude"));
						String storeLng = cursor.getString(cursor.getColumnIndex("longitude"));
						
						// For example, "2" becomes ordinal(2) + " floor". "0" becomes "Ground floor"
						// only if the ordinal comes back as "0th"; a floor that is not a number is
						// shown as it came.
						try {
							storeFloorNumber = Utils.ordinal(Integer.parseInt(storeFloorNumber)) + " floor";
						} catch (NumberFormatException e) {
						}
						if(storeFloorNumber.equals("0th floor")){
							storeFloorNumber = "Ground floor";
						}
						// The keys match what MallStoreMapFragment reads from its arguments:
						// "name", "mall_name", "floor_no", "latitude" and "longitude".
						Bundle bundle = new Bundle();
						bundle.putString("name", storeName);
						bundle.putString("mall_name", mallName);
						bundle.putString("floor_no", storeFloorNumber);
						bundle.putString("latitude", storeLat);
						bundle.putString("longitude", storeLng);
						
						Intent intent = new Intent(getActivity(), MallStoreMapActivity.class);
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
					}
				});
				
				// The content is revealed only after every field and listener is set.
				mOfferScrollView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		if(mAsyncTask != null){
			// cancel(true) may interrupt the background query, and onPostExecute is then skipped,
			// so showOffer never runs on a destroyed fragment.
			mAsyncTask.cancel(true);
		}
		super.onDestroy();
	}

}
