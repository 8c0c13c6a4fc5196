/*
 * Shows a mall from a notification as a single clickable row. onCreate reads the "data" argument,
 * and onViewCreated parses it through Utils.getGcmMessage into mMessageJson and fills the logo,
 * name and location. onClick then reads further keys from that same object to open MallsActivity.
 * The parsed object and the logo and name fields are shared between these steps, so onClick
 * depends on onViewCreated having run.
 */
package in.calbevio.fragments.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.calbevio.R;
import in.calbevio.ui.MallsActivity;
import in.calbevio.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MallNotificationFragment extends Fragment implements
		View.OnClickListener {

	private ImageView mMallLogoImageView;
	private TextView mMallNameTextView;
	private TextView mMallLocationTextView;

	private String mMallLogo;
	private String mMallName;
	private String mMallLocation;

	private String mGcmData;
	private String mMessage;

	/**
	 * Stays null if the message text is not valid JSON. It is assigned before the key reads below,
	 * so a missing "logo", "name" or "location" still leaves it set for onClick.
	 */
	JSONObject mMessageJson;

	public MallNotificationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Stored here because onViewCreated needs it later; with no arguments it stays null.
			mGcmData = bundle.getString("data");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.list_item_mall, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMallLogoImageView = (ImageView) view
				.findViewById(R.id.mallLogoImageView);
		mMallNameTextView = (TextView) view.findViewById(R.id.mallNameTextView);
		mMallLocationTextView = (TextView) view
				.findViewById(R.id.mallLocationTextView);

		try {
			mMessage = Utils.getGcmMessage(mGcmData);
			mMessageJson = new JSONObject(mMessage);
			mMallLogo = mMessageJson.getString("logo");
			mMallName = mMessageJson.getString("name");
			mMallLocation = mMessageJson.getString("location");

			Picasso.with(getActivity()).load(mMallLogo)
					.placeholder(R.drawable.local_shoppers_grey_big)
					.error(R.drawable.local_shoppers_grey_big)
					.into(mMallLogoImageView);
			// Skipped when any of the three keys above is missing, which leaves these views as the
			// layout drew them.
			mMallNameTextView.setText(mMallName);
			mMallLocationTextView.setText(mMallLocation);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Attached outside the try, so the row is clickable whether or not parsing succeeded.
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Open mall detail page; a message that did not parse opens nothing.
		if (mMessageJson == null) {
			return;
		}
		try {
			// If any of these eight keys is missing, the exception is printed and MallsActivity is
			// not started.
			String mallId = mMessageJson.getString("id");
			String numberOfFloors = mMessageJson.getString("no_of_floor");
			String lat = mMessageJson.getString("latitude");
			String lng = mMessageJson.getString("longitude");
			String storeCount = mMessageJson.getString("store_count");
			String offerCount = mMessageJson.getString("offer_count");
			String eventCount = mMessageJson.getString("event_count");
			String categoryCount = mMessageJson.getString("category_count");

			Intent intent = new Intent(getActivity(), MallsActivity.class);
			Bundle bundle = new Bundle();
			// The extras use the same key names as the JSON. Name and logo come from the fields
			// set in onViewCreated rather than being read again.
			bundle.putString("id", mallId);
			bundle.putString("name", mMallName);
			bundle.putString("no_of_floor", numberOfFloors);
			bundle.putString("latitude", lat);
			bundle.putString("longitude", lng);
			bundle.putString("logo", mMallLogo);
			bundle.putString("store_count", storeCount);
			bundle.putString("offer_count", offerCount);
			bundle.putString("event_count", eventCount);
			bundle.putString("category_count", categoryCount);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
