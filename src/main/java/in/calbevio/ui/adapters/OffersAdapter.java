/*
 * Binds offer rows from a cursor into a list: newView caches each row's views in a ViewHolder, and
 * bindView fills the image, title and store count and sets a click listener that opens
 * OffersDetailActivity. The listener passes the cursor's row count, the row position and _id as
 * strings, plus the two table names given to the constructor, so the detail screen can page
 * through the offers starting at the tapped one.
 */
package in.calbevio.ui.adapters;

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
import in.calbevio.ui.OffersDetailActivity;

public class OffersAdapter extends SimpleCursorAdapter {

    private Context mContext;
    private int mCount;
    private String mOfferTable;
    private String mStoreOfferTable;

    /**
     * offerTable and storeOfferTable are only stored here and forwarded in the click extras.
     */
    public OffersAdapter(Context context, int layoutId, Cursor cursor, String[] from, int[] to, int flag, String offerTable, String storeOfferTable) {
        super(context, layoutId, cursor, from, to, flag);
        mContext = context;
        mCount = cursor.getCount();
        mOfferTable = offerTable;
        mStoreOfferTable = storeOfferTable;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // One holder per inflated row; recycled rows reuse it in bindView.
        View view = super.newView(context, cursor, parent);

        ViewHolder viewHolder = new ViewHolder();

        viewHolder.offersImageView = (ImageView) view.findViewById(R.id.offerImageView);
        viewHolder.offersTitleTextView = (TextView) view.findViewById(R.id.offerTitleTextView);
        viewHolder.storeCountTextView = (TextView) view.findViewById(R.id.storeCountTextView);

        view.setTag(viewHolder);

        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        // Get the views
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Picasso shows the grey placeholder while loading and also when loading fails.
        String offersImage = cursor.getString(cursor.getColumnIndex("image"));
        Picasso.with(context).load(offersImage)
                .placeholder(R.drawable.local_shoppers_grey_big)
                .error(R.drawable.local_shoppers_grey_big)
                .into(viewHolder.offersImageView);

        String offersTitle = cursor.getString(cursor.getColumnIndex("name"));
        viewHolder.offersTitleTextView.setText(offersTitle);

        String storeCount = cursor.getString(cursor.getColumnIndex("store_count"));
        // Singular only for exactly "1": "1" gives "1 store", "3" gives "3 stores", "0" gives "0
        // stores".
        if (storeCount.equals("1")) {
            viewHolder.storeCountTextView.setText(storeCount + " store");
        } else {
            viewHolder.storeCountTextView.setText(storeCount + " stores");
        }

        // Read now because the cursor is moved to other rows before the click; getItemId returns
        // the row's _id.
        final int position = cursor.getPosition();
        final long _id = getItemId(position);
        final int count = cursor.getCount();

        final String offerTable = mOfferTable;
        final String storeOfferTable = mStoreOfferTable;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OffersDetailActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("count", "" + count);
                // OffersDetailActivity parses "count" and "position" back to ints and opens its
                // pager at this position.
                bundle.putString("position", "" + position);
                bundle.putString("_id", "" + _id);
                bundle.putString("offer_table", offerTable);
                bundle.putString("store_offer_table", storeOfferTable);

                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    static class ViewHolder {
        ImageView offersImageView;
        TextView offersTitleTextView;
        TextView storeCountTextView;
    }

}
