/*
 * Shows one offer of a mall store. Row id, store details, coordinates and contact numbers come
 * from the fragment arguments. Once the views are found, a background task queries the offer row
 * by its _id. showOffer then fills the views on the main thread and closes the cursor. Phone,
 * mobile, WhatsApp and map views are given this fragment as their click listener, and onClick
 * dials, opens a WhatsApp chat or starts MallStoreMapActivity with the store's location. The
 * progress bar covers the scroll view until the row is shown.
 */
package in.calbevio.fragments.detail;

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
import in.calbevio.database.Mall.MallStoreOffersManager;
import in.calbevio.ui.MallStoreMapActivity;
import in.calbevio.utils.Utils;

public class MallStoreOfferDetailFragment extends Fragment implements View.OnClickListener {

    public static final String sTableNameKey = "tableName";

    private Bundle mBundle;

    private String mTableName;
    private String mRowId;
    private String mMallId;
    private String mMallName;
    private String mStoreId;
    private String mStoreName;
    private String mFloorNumber;
    private String mOfferId;
    private String mStoreLat;
    private String mStoreLng;
    private String mPhoneNumber;
    private String mMobileNumber;

    private ScrollView mOfferScrollView;
    private ImageView mOfferImageView;
    private TextView mStoreNameTextView;
    private TextView mOfferTitleTextView;
    private TextView mOfferDescriptionTextView;
    private TextView mEndsTextView;
    private TextView mShowOnMapTextView;
    private TextView mPhoneNumberTextView;
    private TextView mMobileNumberTextView;
    private TextView mWhatsappTextView;
    private ProgressBar mProgressBar;

    private MallStoreOffersManager mManager;
    private AsyncTask<Void, Void, Cursor> mAsyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBundle = this.getArguments();

        if (mBundle != null) {
            // "_id" is the row key used for the query, while "id" is the offer id. Any absent key
            // leaves its field null.
            mRowId = mBundle.getString("_id");
            mMallId = mBundle.getString("mall_id");
            mMallName = mBundle.getString("mall_name");
            mStoreId = mBundle.getString("store_id");
            mStoreName = mBundle.getString("store_name");
            mFloorNumber = mBundle.getString("floor_no");
            mOfferId = mBundle.getString("id");
            mStoreLat = mBundle.getString("latitude");
            mStoreLng = mBundle.getString("longitude");
            // Contacts
            mPhoneNumber = mBundle.getString("phone");
            mMobileNumber = mBundle.getString("mobile");
        }

        // The manager always reads the fixed "MallStoreOffers" table, whatever the arguments hold.
        mManager = new MallStoreOffersManager("MallStoreOffers");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The support Fragment's onCreateView returns null, so its result is ignored and the
        // inflated layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_mall_offer_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mOfferScrollView = (ScrollView) view.findViewById(R.id.offerScrollView);
        mOfferImageView = (ImageView) view.findViewById(R.id.offerImageView);
        mStoreNameTextView = (TextView) view.findViewById(R.id.storeNameTextView);
        mOfferTitleTextView = (TextView) view.findViewById(R.id.offerTitleTextView);
        mOfferDescriptionTextView = (TextView) view.findViewById(R.id.offerDescriptionTextView);
        mEndsTextView = (TextView) view.findViewById(R.id.endsTextView);
        mShowOnMapTextView = (TextView) view.findViewById(R.id.showOnMapTextView);
        mPhoneNumberTextView = (TextView) view.findViewById(R.id.phoneNumberTextView);
        mMobileNumberTextView = (TextView) view.findViewById(R.id.mobileNumberTextView);
        mWhatsappTextView = (TextView) view.findViewById(R.id.whatsappTextView);

        // Started only after every view has been found, because onPreExecute and showOffer use
        // these fields.
        executeAsyncTask();
    }

    private void executeAsyncTask() {
        mAsyncTask = new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressBar.setVisibility(View.VISIBLE);
                mOfferScrollView.setVisibility(View.GONE);
            }

            @Override
            protected Cursor doInBackground(Void... params) {
                // Runs off the main thread and does only the database query; all view work waits
                // for onPostExecute.
                return mManager.getCursor(mRowId);
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                super.onPostExecute(cursor);
                // On the main thread; showOffer takes ownership of the cursor and always closes
                // it.
                showOffer(cursor);
            }

            @Override
            protected void onCancelled(Cursor cursor) {
                // If the task is cancelled after the query, the cursor arrives here instead of in
                // showOffer, so it must be closed here.
                if (cursor != null) cursor.close();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else mAsyncTask.execute();
    }

    private void showOffer(Cursor cursor) {

        // If the fragment is detached or no row matched, the views are left unfilled with the
        // progress bar still showing, and the cursor is still closed below.
        if (isAdded() && cursor.getCount() > 0) {
            // A new cursor starts before the first row; only the first matching row is read.
            cursor.moveToFirst();

            String offerImage = cursor.getString(cursor.getColumnIndex("image"));
            // Picasso fetches the image asynchronously and sets it on the image view when it
            // arrives.
            Picasso.with(getActivity()).load(offerImage).into(mOfferImageView);

            String storeName = cursor.getString(cursor.getColumnIndex("store_name"));
            // The displayed name comes from the row, while mStoreName from the arguments is passed
            // on to the map screen.
            mStoreNameTextView.setText(storeName); // Set Store Name

            String offerTitle = cursor.getString(cursor.getColumnIndex("name"));
            mOfferTitleTextView.setText(offerTitle);

            String offerDescription =
                    cursor.getString(cursor.getColumnIndex("description"));
            mOfferDescriptionTextView.setText(offerDescription);

            String ends = cursor.getString(cursor.getColumnIndex("end_date"));
            // A null or empty end date hides the line; otherwise the value follows the "Ends: "
            // prefix.
            if (TextUtils.isEmpty(ends)) mEndsTextView.setVisibility(View.GONE);
            else mEndsTextView.setText("Ends: " + ends);

            if (TextUtils.isEmpty(mPhoneNumber)) mPhoneNumberTextView.setVisibility(View.GONE);
            else {
                mPhoneNumberTextView.setText(mPhoneNumber);
                // Listeners are attached only to views that stay visible, so onClick never fires
                // for a hidden contact.
                mPhoneNumberTextView.setOnClickListener(this);
            }

            // The WhatsApp link uses the mobile number, so it is hidden together with it.
            if (TextUtils.isEmpty(mMobileNumber)) {
                mMobileNumberTextView.setVisibility(View.GONE);
                mWhatsappTextView.setVisibility(View.GONE);
            } else {
                mMobileNumberTextView.setText(mMobileNumber);
                mMobileNumberTextView.setOnClickListener(this);
                mWhatsappTextView.setOnClickListener(this);
            }

            // The map link is always wired, even when the coordinates from the arguments are null.
            mShowOnMapTextView.setOnClickListener(this);

            mOfferScrollView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
        cursor.close();
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps showOffer from running on a destroyed fragment; onCancelled then closes
        // any queried cursor.
        if (mAsyncTask != null) mAsyncTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view, one case for each view given this listener.
        switch (v.getId()) {
            case R.id.phoneNumberTextView:
                Utils.openDialer(getActivity(), mPhoneNumber);
                break;
            case R.id.mobileNumberTextView:
                Utils.openDialer(getActivity(), mMobileNumber);
                break;
            case R.id.whatsappTextView:
                Utils.openWhatsAppChat(getActivity(), mMobileNumber);
                break;
            case R.id.showOnMapTextView:
                // The store name goes under "name"; the floor and coordinates are passed as the
                // string values received in the arguments.
                Bundle bundle = new Bundle();
                bundle.putString("mall_name", mMallName);
                bundle.putString("name", mStoreName);
                bundle.putString("floor_no", mFloorNumber);
                bundle.putString("latitude", mStoreLat);
                bundle.putString("longitude", mStoreLng);

                Intent intent = new Intent(getActivity(), MallStoreMapActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);

                break;
        }
    }
}
