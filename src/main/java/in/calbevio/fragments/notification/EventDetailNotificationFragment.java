/*
 * Shows one event pushed in a notification. The fragment's "data" argument is passed to
 * Utils.getGcmMessage, and the result is parsed as JSON. Its fields fill the event layout once
 * onViewCreated has looked up every view. showEvent stores the phone and mobile numbers in fields,
 * and onClick later reads those fields to dial or to open a WhatsApp chat, so onClick relies on
 * showEvent having run first. Number views with an empty value are hidden and get no listener.
 */
package in.calbevio.fragments.notification;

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
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import in.calbevio.R;
import in.calbevio.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailNotificationFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Covers the layout while the event loads. It is hidden only after every field is filled, so a
	 * parse failure leaves it showing.
	 */
	private LinearLayout mProgressBarLL;

	private ImageView mEventImageView;
	private TextView mEventNameTextView;
	private TextView mEventDescriptionTextView;
	private TextView mEventLocationTextView;
	private TextView mEventTimeTextView;

	private TextView mEventPhoneNumberTextView;
	private TextView mEventMobileNumberTextView;
	private TextView mWhatsAppTextView;

	/**
	 * Set by showEvent and read by onClick. It holds an empty string rather than null when the
	 * message lacks the key, because optString is used.
	 */
	private String mPhoneNumber;
	private String mMobileNumber;

	public EventDetailNotificationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_event_detail, container,
				false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgressBarLL = (LinearLayout) view.findViewById(R.id.progressBarLL);
		mEventImageView = (ImageView) view.findViewById(R.id.eventImageView);
		mEventNameTextView = (TextView) view
				.findViewById(R.id.eventNameTextView);
		mEventDescriptionTextView = (TextView) view
				.findViewById(R.id.eventDescriptionTextView);
		mEventLocationTextView = (TextView) view
				.findViewById(R.id.eventLocationTextView);
		mEventTimeTextView = (TextView) view
				.findViewById(R.id.eventTimeTextView);
		mEventPhoneNumberTextView = (TextView) view
				.findViewById(R.id.phoneNumberTextView);
		mEventMobileNumberTextView = (TextView) view
				.findViewById(R.id.mobileNumberTextView);
		mWhatsAppTextView = (TextView) view.findViewById(R.id.whatsappTextView);
		// Must come after the lookups above, since showEvent writes into these views.
		showEvent();
	}

	private void showEvent() {
		// Skips all work once the fragment is detached, because getActivity would then return null
		// for Picasso and the Toast.
		if (isAdded()) {
			Bundle bundle = getArguments();
			if (bundle != null) {
				String gcmData = bundle.getString("data");

				try {
					String message = Utils.getGcmMessage(gcmData);
					JSONObject jsonObject = new JSONObject(message);
					// getString throws JSONException if any of these five keys is missing. That
					// drops to the catch, which shows the exception text in a long Toast and
					// leaves the progress bar up.
					String mallName = jsonObject.getString("mall_name");
					String eventPhoto = jsonObject.getString("photo");
					String eventName = jsonObject.getString("name");
					String eventDescription = jsonObject
							.getString("description");
					String eventTime = jsonObject.getString("event_time");

					// optString returns "" for a missing key, so an absent phone or mobile only
					// hides its view instead of aborting the whole display.
					mPhoneNumber = jsonObject.optString("phone");
					mMobileNumber = jsonObject.optString("mobile");

					Picasso.with(getActivity()).load(eventPhoto)
							.placeholder(R.drawable.local_shoppers_grey_big)
							.error(R.drawable.local_shoppers_grey_big)
							.into(mEventImageView);

					mEventNameTextView.setText(eventName);
					mEventDescriptionTextView.setText(eventDescription);
					mEventLocationTextView.setText(mallName);
					mEventTimeTextView.setText(eventTime);

					if (TextUtils.isEmpty(mPhoneNumber)) {
						mEventPhoneNumberTextView.setVisibility(View.GONE);
					} else {
						mEventPhoneNumberTextView.setText(mPhoneNumber);
						mEventPhoneNumberTextView.setOnClickListener(this);
					}

					// The WhatsApp view is hidden along with the mobile number because its click
					// handler uses that same number.
					if (TextUtils.isEmpty(mMobileNumber)) {
						mEventMobileNumberTextView.setVisibility(View.GONE);
						mWhatsAppTextView.setVisibility(View.GONE);
					} else {
						mEventMobileNumberTextView.setText(mMobileNumber);
						mEventMobileNumberTextView.setOnClickListener(this);
						mWhatsAppTextView.setOnClickListener(this);
					}

					mProgressBarLL.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch passes the number stored by showEvent. Clicks only come from views that
		// showEvent gave a listener, which it does only for non-empty numbers.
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
		default:
			break;
		}
	}
}
