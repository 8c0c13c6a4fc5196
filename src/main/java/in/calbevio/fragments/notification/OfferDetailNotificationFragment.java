/*
 * Shows an offer from a notification along with a grid of the stores that carry it. showOffer
 * reads the "data" argument, parses it through Utils.getGcmMessage, and fills the image, title,
 * description and end date. It then hands the "stores" array to StoreLocationAdapter, which
 * renders one grid cell per store with an address, an optional phone number and a navigate link.
 * Each cell's click handlers start map or dialer intents using values from that store's JSON
 * entry.
 */
package in.calbevio.fragments.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import in.calbevio.R;
import in.calbevio.utils.Utils;
import in.calbevio.widgets.ExpandableHeightGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferDetailNotificationFragment extends Fragment {

	private LinearLayout mProgressBarLL;

	private ImageView mOfferImageView;

	private TextView mOfferTitleTextView;

	private TextView mOfferDescriptionTextView;

	private TextView mEndsTextView;

	private ExpandableHeightGridView mExpandableGridView;

	public OfferDetailNotificationFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_offer_detail, container,
				false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgressBarLL = (LinearLayout) view.findViewById(R.id.progressBarLL);
		mOfferImageView = (ImageView) view.findViewById(R.id.offerImageView);
		mOfferTitleTextView = (TextView) view
				.findViewById(R.id.offerTitleTextView);
		mOfferDescriptionTextView = (TextView) view
				.findViewById(R.id.offerDescriptionTextView);
		mEndsTextView = (TextView) view.findViewById(R.id.endsTextView);
		mExpandableGridView = (ExpandableHeightGridView) view
				.findViewById(R.id.expandableGridView);
		mExpandableGridView.setExpanded(true);
		// Must follow the lookups above, since showOffer writes into these views.
		showOffer();
	}

	private void showOffer() {
		// Does nothing once the fragment is detached, as getActivity would then return null.
		if (isAdded()) {
			Bundle bundle = getArguments();

			if (bundle != null) {
				String gcmData = bundle.getString("data");
				try {
					String message = Utils.getGcmMessage(gcmData);
					JSONObject jsonObject = new JSONObject(message);
					String offerImage = jsonObject.getString("image");
					// No placeholder or error image is given here, so the view stays empty until
					// the image loads.
					Picasso.with(getActivity()).load(offerImage)
							.into(mOfferImageView);
					String offerTitle = jsonObject.getString("name");
					mOfferTitleTextView.setText(offerTitle);
					String offerDescription = jsonObject
							.getString("description");
					mOfferDescriptionTextView.setText(offerDescription);
					String ends = jsonObject.getString("end_date");
					// A present but empty "end_date" hides the line. A missing key throws instead
					// and skips everything after it.
					if (TextUtils.isEmpty(ends)) {
						mEndsTextView.setVisibility(View.GONE);
					} else {
						mEndsTextView.setText("Ends: " + ends);
					}
					// Hidden before the stores are read. A missing or malformed "stores" array
					// still removes the progress bar, but the grid gets no adapter and a Toast
					// shows the error.
					mProgressBarLL.setVisibility(View.GONE);

					showStoreLocations(jsonObject.getJSONArray("stores"));
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void showStoreLocations(JSONArray jsonArray) {
		// The adapter keeps this context for inflating cells and starting intents.
		if (isAdded()) {
			StoreLocationAdapter adapter = new StoreLocationAdapter(
					getActivity(), jsonArray);
			mExpandableGridView.setAdapter(adapter);
		}
	}

	/**
	 * Reads entries straight from the JSONArray on every call rather than copying them out, so the
	 * count and contents follow the array it was given.
	 */
	static class StoreLocationAdapter extends BaseAdapter {

		private JSONArray mJsonArray;
		private Context mContext;

		public StoreLocationAdapter(Context context, JSONArray jsonArray) {
			mJsonArray = jsonArray;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position whose entry is not a JSON object.
			JSONObject jsonObject = null;
			try {
				jsonObject = mJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			if (convertView == null) {
				// A new cell stores its holder as the view tag, and a recycled cell returns the
				// holder it was tagged with. The three view lookups therefore happen only once per
				// cell.
				viewHolder = new ViewHolder();

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.grid_item_store_location, parent, false);

				viewHolder.storeAddressTextView = (TextView) convertView
						.findViewById(R.id.storeAddressTextView);
				viewHolder.phoneNumberTextView = (TextView) convertView
						.findViewById(R.id.phoneNumberTextView);
				viewHolder.navigateTextView = (TextView) convertView
						.findViewById(R.id.navigateTextView);
				// We need to tag the view as well so that we can find the
				// ViewHolder later and act upon it
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Set the store details for the row
			try {
				JSONObject jsonObject = mJsonArray.getJSONObject(position);
				String storeName = jsonObject.getString("name");
				String floorNumber = jsonObject.getString("floor_no");
				// A numeric floor becomes Utils.ordinal of the number plus " floor". A value such
				// as "B1" fails to parse and is shown unchanged.
				try {
					floorNumber = Utils.ordinal(Integer.parseInt(floorNumber))
							+ " floor";
				} catch (NumberFormatException e) {
					// A floor that is not a number is shown as it came.
				}
				// Matches only when Utils.ordinal(0) produces "0th", turning floor zero into
				// "Ground floor".
				if (floorNumber.equals("0th floor")) {
					floorNumber = "Ground floor";
				}
				final String mallName = jsonObject.getString("mall_name");
				final String location = jsonObject.getString("mall_location");
				final String phoneNumber = jsonObject.getString("phone");

				if (TextUtils.isEmpty(phoneNumber)) {
					viewHolder.phoneNumberTextView.setVisibility(View.GONE);
				} else {
					// Set back to visible because a recycled cell may have been hidden for an
					// earlier store with no phone.
					viewHolder.phoneNumberTextView.setVisibility(View.VISIBLE);
					viewHolder.phoneNumberTextView.setText(phoneNumber);
				}

				// Four lines joined by newlines: store name, floor text, mall name and mall
				// location.
				String address = storeName + "\n" + floorNumber + "\n"
						+ mallName + "\n" + location;
				viewHolder.storeAddressTextView.setText(address);
				final String lat = jsonObject.getString("latitude");
				final String lng = jsonObject.getString("longitude");

				// For latitude "12.9" and longitude "77.6" this gives "12.9,77.6". That string is
				// both the point and the query in the geo link, and the destination in the
				// navigate link.
				final String latlng = lat + "," + lng;

				// Listeners are set again on every getView call so a recycled cell captures this
				// row's values rather than those of the row it last showed.
				viewHolder.storeAddressTextView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent(
											android.content.Intent.ACTION_VIEW,
											Uri.parse("geo:" + latlng + "?q=" + latlng
													+ "+(" + mallName + "+"
													+ location + ")"));

									mContext.startActivity(intent);
								} catch (Exception e) {
									Toast.makeText(
											mContext,
											mContext.getString(R.string.google_maps_not_found),
											Toast.LENGTH_LONG).show();
								}
							}
						});

				viewHolder.navigateTextView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent(
											android.content.Intent.ACTION_VIEW,
											Uri.parse("http://maps.google.com/maps?daddr="
													+ latlng));

									mContext.startActivity(intent);
								} catch (Exception e) {
									Toast.makeText(
											mContext,
											mContext.getString(R.string.google_maps_not_found),
											Toast.LENGTH_LONG).show();
								}
							}
						});

				viewHolder.phoneNumberTextView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Dials the phone string captured for this row. The view is hidden
								// when that string is empty.
								Intent callIntent = new Intent(
										Intent.ACTION_DIAL);
								callIntent.setData(Uri.parse("tel:"
										+ phoneNumber));
								mContext.startActivity(callIntent);
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Holds a cell's three views so getView can reach them through the view tag.
	 */
	static class ViewHolder {
		TextView storeAddressTextView;
		TextView phoneNumberTextView;
		TextView navigateTextView;
	}
}
