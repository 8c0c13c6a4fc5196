/*
 * Fills each grid cell with a store's address, phone number and navigate link from one cursor row,
 * and wires up three taps. bindView reads the columns first and holds them in final locals for the
 * listeners, then sets text, visibility and listeners. The address and navigate taps both go
 * through openMaps, which turns a failed start into a toast; the phone tap goes to
 * Utils.openDialer.
 */
package in.calbevio.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import in.calbevio.R;
import in.calbevio.ui.adapters.Mall.MallStoresAdapter;
import in.calbevio.utils.Utils;

/**
 * The stores carrying an offer, as OfferDetailNotificationFragment shows them: an address that
 * opens the map, the phone number that opens the dialer, and a navigate link.
 */
public class StoreLocationGridAdapter extends SimpleCursorAdapter {

    /**
     * The constructor's context, used by the listeners and openMaps to start activities and to
     * show the toast.
     */
    private Context mContext;

    public StoreLocationGridAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);

        ViewHolder holder = new ViewHolder();
        holder.storeAddressTextView = (TextView) v.findViewById(R.id.storeAddressTextView);
        holder.phoneNumberTextView = (TextView) v.findViewById(R.id.phoneNumberTextView);
        holder.navigateTextView = (TextView) v.findViewById(R.id.navigateTextView);
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) v.getTag();

        String storeName = cursor.getString(cursor.getColumnIndex("name"));
        // Formatted with MallStoresAdapter.floorLabel so the floor reads as it does on the store
        // pages, for example "1" as "1st floor".
        String floor = MallStoresAdapter.floorLabel(cursor.getString(cursor.getColumnIndex("floor_no")));
        // These locals are final so the anonymous listeners below can capture the values from this
        // bind.
        final String mallName = cursor.getString(cursor.getColumnIndex("mall_name"));
        final String location = cursor.getString(cursor.getColumnIndex("mall_location"));
        final String phoneNumber = cursor.getString(cursor.getColumnIndex("phone"));

        // Made visible again when it has a number, since a recycled cell may have hidden it.
        if (TextUtils.isEmpty(phoneNumber)) {
            holder.phoneNumberTextView.setVisibility(View.GONE);
        } else {
            holder.phoneNumberTextView.setVisibility(View.VISIBLE);
            holder.phoneNumberTextView.setText(phoneNumber);
        }

        // Four lines: store name, floor label, mall name, mall location.
        holder.storeAddressTextView.setText(storeName + "\n" + floor + "\n" + mallName + "\n" + location);

        // For example "12.9,77.6", both the map point and the navigation destination.
        final String latlng = cursor.getString(cursor.getColumnIndex("latitude")) + ","
                + cursor.getString(cursor.getColumnIndex("longitude"));

        // Listeners are set on every bind, so a recycled cell acts on the store it now shows.
        holder.storeAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pin is labelled with the mall and its location.
                openMaps("geo:" + latlng + "?q=" + latlng + "+(" + mallName + "+" + location + ")");
            }
        });

        holder.navigateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a destination is set, taken from the same latlng as the map pin.
                openMaps("http://maps.google.com/maps?daddr=" + latlng);
            }
        });

        holder.phoneNumberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the number captured at bind time; the view is hidden when that number is
                // empty, so users only reach this tap with a number.
                Utils.openDialer(mContext, phoneNumber);
            }
        });
    }

    /**
     * Starts a view intent for the URI. Any exception from startActivity, such as no app able to
     * handle it, shows the google_maps_not_found toast instead.
     */
    private void openMaps(String uri) {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.google_maps_not_found),
                    Toast.LENGTH_LONG).show();
        }
    }

    static class ViewHolder {
        TextView storeAddressTextView;
        TextView phoneNumberTextView;
        TextView navigateTextView;
    }
}
