/*
 * Shows one mall event, picked by the "_id" argument, on a detail screen. onCreate reads the id
 * and builds the manager. onViewCreated binds the views and starts a background query, and the
 * resulting cursor comes back on the main thread to showEvent, which fills the views, closes the
 * cursor and hides the progress overlay. The phone and mobile numbers read there are kept in
 * fields so onClick can open the dialer or a WhatsApp chat; they stay null until a result has been
 * shown.
 */
package in.calbevio.fragments.MallsActivity;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.calbevio.R;
import in.calbevio.database.Mall.MallEventsManager;
import in.calbevio.utils.Utils;

public class MallEventDetailFragment extends Fragment implements View.OnClickListener{
    private LinearLayout mProgressBarLL;
    private ImageView mEventImageView;
    private TextView mEventNameTextView;
    private TextView mEventDescriptionTextView;
    private TextView mEventLocationTextView;
    private TextView mEventTimeTextView;
    private TextView mPhoneTextView;
    private TextView mMobileTextView;
    private TextView mWhatsappTextView;

    private MallEventsManager mManager;
    /**
     * Taken from the "_id" argument; it stays null when the argument is missing and is passed as
     * is to the detail query.
     */
    private String mRowId;
    /**
     * Set by showEvent from the "phone" column and read by onClick.
     */
    private String mPhoneNumber;
    private String mMobileNumber;

    /**
     * Kept so onDestroy can cancel a query that is still running.
     */
    private AsyncTask<Void, Void, Cursor> mAsyncTask;
    private boolean mVisibleToUser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("_id")) {
            mRowId = bundle.getString("_id");
        }
        mManager = new MallEventsManager("MallEvents");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBarLL = (LinearLayout) view.findViewById(R.id.progressBarLL);
        mEventImageView = (ImageView)view.findViewById(R.id.eventImageView);
        mEventNameTextView = (TextView) view.findViewById(R.id.eventNameTextView);
        mEventDescriptionTextView = (TextView)view.findViewById(R.id.eventDescriptionTextView);
        mEventLocationTextView = (TextView)view.findViewById(R.id.eventLocationTextView);
        mEventTimeTextView = (TextView)view.findViewById(R.id.eventTimeTextView);
        mPhoneTextView = (TextView)view.findViewById(R.id.phoneNumberTextView);
        mMobileTextView = (TextView)view.findViewById(R.id.mobileNumberTextView);
        mWhatsappTextView = (TextView)view.findViewById(R.id.whatsappTextView);

        mPhoneTextView.setOnClickListener(this);
        mMobileTextView.setOnClickListener(this);
        mWhatsappTextView.setOnClickListener(this);

        // The query starts only after every view is bound, because showEvent writes straight into
        // these fields.
        executeAsyncTask();
    }

    private void executeAsyncTask(){
        mAsyncTask = new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... params) {
                // Runs off the main thread and only returns the cursor; all view work waits for
                // onPostExecute on the main thread.
                return mManager.getDetailCursor(mRowId);
            }

            @Override
            protected void onPostExecute(Cursor event) {
                super.onPostExecute(event);
                showEvent(event);
            }

            @Override
            protected void onCancelled(Cursor event) {
                // A cancelled task skips onPostExecute, so this is where the cursor of a cancelled
                // query gets closed.
                if (event != null) {
                    event.close();
                }
            }
        };
        // From Honeycomb on, execute() runs tasks one after another on a shared serial executor;
        // the thread pool lets this query run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mAsyncTask.execute();
        }
    }

    private void showEvent(Cursor event){
        // A result that arrives after the fragment is detached, or one with no rows, is dropped
        // with its cursor closed; the progress overlay then stays visible.
        if (!isAdded() || event.getCount() <= 0){
            event.close();
            return;
        }
        // Only the first row is read, even when the query returns more.
        event.moveToFirst();

        String eventPhoto = event.getString(event.getColumnIndex("photo"));
        // Picasso loads the photo asynchronously; the grey drawable shows while it loads and stays
        // if loading fails.
        Picasso
                .with(getActivity())
                .load(eventPhoto)
                .placeholder(R.drawable.local_shoppers_grey_big)
                .error(R.drawable.local_shoppers_grey_big)
                .into(mEventImageView);

        String eventName = event.getString(event.getColumnIndex("name"));
        mEventNameTextView.setText(eventName);

        String eventDescription = event.getString(event.getColumnIndex("description"));
        mEventDescriptionTextView.setText(eventDescription);

        String eventLocation = event.getString(event.getColumnIndex("mall_name"));
        mEventLocationTextView.setText(eventLocation);

        String eventTime = event.getString(event.getColumnIndex("event_time"));
        mEventTimeTextView.setText(eventTime);


        mPhoneNumber = event.getString(event.getColumnIndex("phone"));
        // A null or empty phone hides its view rather than showing a blank row.
        if (TextUtils.isEmpty(mPhoneNumber)) {
            mPhoneTextView.setVisibility(View.GONE);
        }else{
            mPhoneTextView.setText(mPhoneNumber);
        }

        mMobileNumber = event.getString(event.getColumnIndex("mobile"));
        // The WhatsApp chat also goes to the mobile number, so both views are hidden when there is
        // no mobile.
        if (TextUtils.isEmpty(mMobileNumber)) {
            mMobileTextView.setVisibility(View.GONE);
            mWhatsappTextView.setVisibility(View.GONE);
        }else{
            mMobileTextView.setText(mMobileNumber);
        }
        // Closed only after every column has been read; the values already copied into Strings and
        // fields outlive the cursor.
        event.close();

        mProgressBarLL.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the background thread; a result that still comes back goes to
        // onCancelled instead of showEvent.
        if (mAsyncTask != null){
            mAsyncTask.cancel(true);
        }
        super.onDestroy();
    }

    private void sendGoogleAnalyticsInfo(){

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            sendGoogleAnalyticsInfo();
        }
    }

    @Override
    public void onClick(View view) {
        // Calls use the numbers stored by showEvent, and WhatsApp uses the mobile number, not the
        // phone.
        switch (view.getId()){
            case R.id.phoneNumberTextView:{
                Utils.openDialer(getActivity(), mPhoneNumber);
            }break;

            case R.id.mobileNumberTextView:{
                Utils.openDialer(getActivity(), mMobileNumber);
            }break;

            case R.id.whatsappTextView:{
                Utils.openWhatsAppChat(getActivity(), mMobileNumber);
            }break;

            default:break;
        }
    }
}
