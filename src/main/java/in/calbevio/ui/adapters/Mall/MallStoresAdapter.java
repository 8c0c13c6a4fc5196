/*
 * Shows a mall's stores from a cursor and opens the store page on a tap. newView caches the logo,
 * name and floor views in a ViewHolder. bindView fills them, with Picasso loading the logo, and
 * copies the row into a Bundle before it sets the click listener. floorLabel and storeExtras are
 * static, so the other store adapters format floors and build the store page's extras the same
 * way.
 */
package in.calbevio.ui.adapters.Mall;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.calbevio.R;
import in.calbevio.ui.MallStoreActivity;
import in.calbevio.utils.Utils;

/**
 * Lists a mall's stores with logo, name and floor. Tapping a row opens the store page with the
 * row's details.
 */
public class MallStoresAdapter extends SimpleCursorAdapter {

    /**
     * Kept from the constructor so the click listener, which gets no context of its own, can start
     * MallStoreActivity.
     */
    private Context mContext;

    public MallStoresAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mContext = context;
    }

    /**
     * The floor label the store screens show, as MallMapFragment makes it: "0" gives
     * "Ground floor", "2" gives "2nd floor". A value that is not a number is shown as it came.
     */
    public static String floorLabel(String floorNumber) {
        // The check compares text, so "00" is not caught here; parseInt turns it into 0 and
        // ordinal gives "0th floor".
        if (floorNumber.equals("0")) {
            return "Ground floor";
        }
        try {
            // For example, "11" hits ordinal's 11-to-13 rule and gives "11th floor", while "22"
            // takes suffixes[2] and gives "22nd floor".
            return Utils.ordinal(Integer.parseInt(floorNumber)) + " floor";
        } catch (NumberFormatException e) {
            return floorNumber;
        }
    }

    /**
     * The extras of the store page (MallStoreActivity) for the cursor's store row, with floor_no
     * as its label.
     */
    public static Bundle storeExtras(Cursor cursor) {
        Bundle bundle = new Bundle();
        // Each column is copied under its own name as a string, so the cursor must carry all
        // eleven of these columns plus floor_no.
        for (String column : new String[]{"id", "name", "logo", "description", "phone", "mobile", "email",
                "mall_id", "mall_name", "latitude", "longitude"}) {
            bundle.putString(column, cursor.getString(cursor.getColumnIndex(column)));
        }
        // floor_no goes into the extras already formatted, so the store page receives the label
        // rather than the raw number.
        bundle.putString("floor_no", floorLabel(cursor.getString(cursor.getColumnIndex("floor_no"))));
        return bundle;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);

        ViewHolder holder = new ViewHolder();
        holder.storeLogo = (ImageView) v.findViewById(R.id.storeLogoImageView);
        holder.storeName = (TextView) v.findViewById(R.id.storeNameTextView);
        holder.storeFloor = (TextView) v.findViewById(R.id.storeFloorTextView);
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // logo for each store
        String logo = cursor.getString(cursor.getColumnIndex("logo"));
        // The placeholder shows while the logo loads, and the same drawable replaces a failed
        // load, so a recycled row does not sit on another store's logo.
        Picasso.with(context).load(logo)
                .placeholder(R.drawable.local_shoppers_grey_big)
                .error(R.drawable.local_shoppers_grey_big)
                .into(holder.storeLogo);

        // name for each store
        String storeName = cursor.getString(cursor.getColumnIndex("name"));
        holder.storeName.setText(storeName);

        // floor label for each store
        String floor = floorLabel(cursor.getString(cursor.getColumnIndex("floor_no")));
        holder.storeFloor.setText(floor);

        // The store's details are read at bind time, as the cursor moves on after binding.
        final Bundle bundle = storeExtras(cursor);

        // Set again on every bind, so a recycled row opens the store it now shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MallStoreActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Stored with setTag in newView and cast back in bindView, so every bound row must come from
     * this adapter's newView.
     */
    static class ViewHolder {
        ImageView storeLogo;
        TextView storeName;
        TextView storeFloor;
    }
}
