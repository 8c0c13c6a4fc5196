/*
 * Shows the details of one event, read from a local table that depends on which screen opened it.
 * onCreate reads the "_id" and "startingTag" arguments, and the tag picks the EventsManager table.
 * After the views are found, an AsyncTask fetches the row by id in the background. showEvent then
 * fills the views, hides the progress panel and closes the cursor. Taps on the phone, mobile and
 * WhatsApp views use the stored numbers, and onDestroy cancels the task.
 */
package in.calbevio.fragments;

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
import in.calbevio.database.EventsManager;
import in.calbevio.fragments.HomeActivity.EventsFragment;
import in.calbevio.fragments.search.EventSearchResultsFragment;
import in.calbevio.utils.Utils;

public class EventDetailFragment extends Fragment implements View.OnClickListener {

    private ImageView mEventImageView;
    private TextView mEventNameTextView;
    private LinearLayout mProgressBarLL;
    private EventsManager mManager;
    /**
     * The "_id" argument kept as a string and passed to getCursorByRowId.
     */
    private String mRowId;
    private String mStartingTag;
    private TextView mEventDescriptionTextView;
    private TextView mEventLocationTextView;
    private TextView mEventTimeTextView;
    private TextView mPhoneTextView;
    private TextView mMobileTextView;
    private TextView mWhatsappTextView;
    /**
     * Held so onDestroy can cancel it.
     */
    private AsyncTask<Void,Void,Cursor> mAsyncTask;
    /**
     * Both numbers stay null until showEvent has read the row; onClick passes them on as they are.
     */
    private String mPhoneNumber;
    private String mMobileNumber;

    public EventDetailFragment() {
        super();
    }

    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null) {
            if(bundle.containsKey("_id")) {
                mRowId = bundle.getString("_id");
            }
            if(bundle.containsKey("startingTag")) {
                mStartingTag = bundle.getString("startingTag");
                // EventsFragment's tag maps to the "Events" table and EventSearchResultsFragment's
                // tag to "EventSearchResults"; any other value leaves mManager null.
                if (mStartingTag.equals(EventsFragment.tag)) {
                    mManager = new EventsManager("Events");
                } else if (mStartingTag.equals(EventSearchResultsFragment.tag)) {
                    mManager = new EventsManager("EventSearchResults");
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,@Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        mProgressBarLL = (LinearLayout) view.findViewById(R.id.progressBarLL);
        mEventImageView = (ImageView) view.findViewById(R.id.eventImageView);
        mEventNameTextView = (TextView) view.findViewById(R.id.eventNameTextView);
        mEventDescriptionTextView = (TextView) view.findViewById(R.id.eventDescriptionTextView);
        mEventLocationTextView = (TextView) view.findViewById(R.id.eventLocationTextView);
        mEventTimeTextView = (TextView) view.findViewById(R.id.eventTimeTextView);
        mPhoneTextView = (TextView) view.findViewById(R.id.phoneNumberTextView);
        mMobileTextView = (TextView) view.findViewById(R.id.mobileNumberTextView);
        mWhatsappTextView = (TextView) view.findViewById(R.id.whatsappTextView);
        mPhoneTextView.setOnClickListener(this);
        mMobileTextView.setOnClickListener(this);
        mWhatsappTextView.setOnClickListener(this);
        // Started only after every view is found, because showEvent writes into them.
        executeAsyncTask();
    }

    private void executeAsyncTask() {
        mAsyncTask = new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... params) {
                // Runs on a worker thread so the query stays off the main thread.
                return mManager.getCursorByRowId(mRowId);
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                super.onPostExecute(cursor);
                // Runs on the main thread, and is skipped if the task was cancelled in onDestroy.
                showEvent(cursor);
            }
        };
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            mAsyncTask.execute();
    }

    private void showEvent(Cursor cursor) {
        // isAdded() avoids touching views once the fragment is detached; an empty cursor leaves
        // the progress panel showing.
        if(isAdded()&& cursor.getCount() > 0) {
            cursor.moveToFirst();
            String eventPhoto = cursor.getString(cursor.getColumnIndex("photo"));
            // The same drawable is shown while the photo loads and if loading fails.
            Picasso.with(getActivity()).load(eventPhoto).placeholder(R.drawable.local_shoppers_grey_big).error(R.drawable.local_shoppers_grey_big).into(mEventImageView);
            String eventName = cursor.getString(cursor.getColumnIndex("name"));
            mEventNameTextView.setText(eventName);
            String eventDescription = cursor.getString(cursor.getColumnIndex("description"));
            mEventDescriptionTextView.setText(eventDescription);
            String mallName = cursor.getString(cursor.getColumnIndex("mall_name"));
            mEventLocationTextView.setText(mallName);
            String eventTime = cursor.getString(cursor.getColumnIndex("event_time"));
            mEventTimeTextView.setText(eventTime);
            mPhoneNumber = cursor.getString(cursor.getColumnIndex("phone"));
            // A null or empty phone hides its view, so it can never be tapped.
            if(TextUtils.isEmpty(mPhoneNumber))
                mPhoneTextView.setVisibility(View.GONE);
            else
                mPhoneTextView.setText(mPhoneNumber);
            mMobileNumber = cursor.getString(cursor.getColumnIndex("mobile"));
            // WhatsApp uses the mobile number, so both views are hidden together when it is
            // missing.
            if(TextUtils.isEmpty(mMobileNumber)) {
                mMobileTextView.setVisibility(View.GONE);
                mWhatsappTextView.setVisibility(View.GONE);
            }
            else
                mMobileTextView.setText(mMobileNumber);
            mProgressBarLL.setVisibility(View.GONE);
        }
        // The cursor is closed in every case, including when the fragment is detached or the row
        // is missing.
        cursor.close();
    }

    @Override
    public void onDestroy() {
        if(mAsyncTask !=null)
            mAsyncTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.phoneNumberTextView:
                Utils.openDialer(getActivity(),mPhoneNumber);
                break;
            case R.id.mobileNumberTextView:
                Utils.openDialer(getActivity(),mMobileNumber);
                break;
            case R.id.whatsappTextView:
                // The chat opens with the mobile number, since no separate WhatsApp number is
                // read.
                Utils.openWhatsAppChat(getActivity(),mMobileNumber);
                break;
        }
    }
}
