/*
 * Shows the offers of one store in a mall from a cursor, as an image and a title per row, and
 * opens MallStoreOffersDetailActivity for a tapped row. bindView captures the row's position, its
 * _id and the row count. The click handler rereads the mall and store ids and names from the
 * adapter's cursor. It merges them with the floor, coordinates and phone numbers taken from the
 * bundle given to the constructor. That bundle is only read, and a new bundle is built for each
 * tap.
 */
package in.calbevio.ui.adapters.Mall;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.calbevio.R;
import in.calbevio.ui.MallStoreOffersDetailActivity;

public class MallStoreOffersAdapter extends SimpleCursorAdapter {

    private Context mContext;
    private int mCount;
    /**
     * Store-level values shared by all rows: floor_no, latitude, longitude, phone and mobile are
     * looked up here on each tap. A missing key gives null, which is passed on as null.
     */
    private final Bundle mBundle;

    public MallStoreOffersAdapter(Context context, Bundle bundle, int layout,
                                  Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mContext = context;
        // getCount is called on c without a null check, so the first cursor must exist.
        mCount = c.getCount();
        mBundle = bundle;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);

        ViewHolder holder = new ViewHolder();
        holder.offersImageView = (ImageView) v.findViewById(R.id.offerImageView);
        holder.offersTitleTextView = (TextView) v.findViewById(R.id.offerTitleTextView);

        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View v, final Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // offer image for each item
        String offersImage = cursor.getString(cursor.getColumnIndex("image"));
        Picasso.with(context).load(offersImage).
                placeholder(R.drawable.local_shoppers_grey_big).
                error(R.drawable.local_shoppers_grey_big).
                into(holder.offersImageView);

        // offer title for each item
        String offersTitle = cursor.getString(cursor.getColumnIndex("name"));
        holder.offersTitleTextView.setText(offersTitle);

        // get selected item's position
        final int position = cursor.getPosition();

        // get id of each item
        final long _id = getItemId(position);

        // count of items in the cursor
        final int count = cursor.getCount();

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MallStoreOffersDetailActivity.class);

                // current cursor
                Cursor c = getCursor();
                // Moves the adapter's current cursor to the bound index before reading its
                // columns. That cursor may differ from the one bound if it has since been swapped.
                c.moveToPosition(position);

                // getting the required values from the cursor
                String mallId = c.getString(c.getColumnIndex("mall_id"));
                String mallName = c.getString(c.getColumnIndex("mall_name"));
                String storeId = c.getString(c.getColumnIndex("store_id"));
                String storeName = c.getString(c.getColumnIndex("store_name"));
                // getting the required values from bundle
                String floorNumber = mBundle.getString("floor_no");
                String storeLat = mBundle.getString("latitude");
                String storeLng = mBundle.getString("longitude");
                String phoneNumber = mBundle.getString("phone");
                String mobileNumber = mBundle.getString("mobile");

                Bundle bundle = new Bundle();
                // The extras combine three sources: bind-time numbers as strings, cursor columns
                // read at tap time, and the constructor bundle's values under the same key names.
                bundle.putString("count", "" + count);
                bundle.putString("positions", "" + position);
                bundle.putString("_id", "" + _id);
                bundle.putString("mall_id", mallId);
                bundle.putString("mall_name", mallName);
                bundle.putString("store_id", storeId);
                bundle.putString("store_name", storeName);
                bundle.putString("floor_no", floorNumber);
                bundle.putString("latitude", storeLat);
                bundle.putString("longitude", storeLng);
                bundle.putString("phone", phoneNumber);
                bundle.putString("mobile", mobileNumber);

                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    static class ViewHolder {
        ImageView offersImageView;
        TextView offersTitleTextView;
        TextView floorTextView;
    }
}
