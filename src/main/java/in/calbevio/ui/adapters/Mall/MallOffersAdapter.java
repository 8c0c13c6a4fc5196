/*
 * Shows mall offers from a cursor as an image and a title, and opens MallOffersDetailsActivity for
 * the tapped row. bindView fills the holder's views and captures the row's position, its _id and
 * the cursor's row count. The click handler then goes back to the adapter's cursor for the mall
 * name. It also adds the constructor's starting tag and a fixed table name to the extras.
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
import in.calbevio.ui.MallOffersDetailsActivity;

public class MallOffersAdapter extends SimpleCursorAdapter {

    private Context mContext;
    private int mCount;

    private String mStartingTag;

    public MallOffersAdapter(Context context, String startingTag, int layout,
                             Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mContext = context;
        // c must be non-null, since getCount is called on it without a check.
        mCount = c.getCount();

        mStartingTag = startingTag;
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
                Intent intent = new Intent(mContext, MallOffersDetailsActivity.class);

                // getCursor returns whatever cursor the adapter holds at tap time, and
                // moveToPosition changes that shared cursor's position. The mall name therefore
                // comes from the current cursor's row at the bound index, while count and _id were
                // taken at bind time.
                Cursor c = getCursor();
                c.moveToPosition(position);
                String mallName = c.getString(c.getColumnIndex("mall_name"));

                Bundle bundle = new Bundle();
                bundle.putString("count", "" + count);
                bundle.putString("positions", "" + position);
                bundle.putString("startingTag", mStartingTag);
                bundle.putString("_id", "" + _id);
                bundle.putString("mall_name", mallName);
                // count, positions and _id are numbers turned into strings by concatenation.
                // tableName and startingTag are the same for every row of this adapter.
                bundle.putString("tableName", "MallOffers");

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
