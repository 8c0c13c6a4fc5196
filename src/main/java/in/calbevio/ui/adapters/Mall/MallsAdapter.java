/*
 * Lists malls from a cursor with a logo, name and location, and opens one of two screens per row:
 * a tap on the row starts MallsActivity, and a tap on the search button starts MallSearchActivity.
 * bindView reads the logo, name, id and position up front and captures them for the listeners. The
 * row listener goes back to the adapter's cursor at tap time for the floor count, the coordinates
 * and the store, offer, event and category counts. All values are passed as strings in a new
 * bundle for each tap.
 */
package in.calbevio.ui.adapters.Mall;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.calbevio.R;
import in.calbevio.database.Tables;
import in.calbevio.ui.MallSearchActivity;
import in.calbevio.ui.MallsActivity;

public class MallsAdapter extends SimpleCursorAdapter implements Tables.Malls {

    private Context mContext;

    public MallsAdapter(Context context, int layout, Cursor c, String[]
            from, int[] to) {
        // This constructor takes no flags argument; in the framework's CursorAdapter, that form
        // turns on automatic requery of the cursor when its content changes.
        super(context, layout, c, from, to);
        mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // The holder caches the four child views once per inflated row, so bindView only fills
        // them.
        View v = super.newView(context, cursor, parent);

        ViewHolder holder = new ViewHolder();
        holder.mallLogoImageView = (ImageView) v.findViewById(R.id.mallLogoImageView);
        holder.mallNameTextView = (TextView) v.findViewById(R.id.mallNameTextView);
        holder.mallLocationTextView = (TextView) v.findViewById(R.id.mallLocationTextView);
        holder.searchImageButton = (ImageButton) v.findViewById(R.id.searchImageButton);

        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {

        ViewHolder holder = (ViewHolder) v.getTag();

        // logo for each mall
        final String logo = cursor.getString(cursor.getColumnIndex("logo"));
        // Picasso shows the grey drawable while the logo loads and keeps it if loading fails.
        Picasso.with(context).load(logo)
                .placeholder(R.drawable.local_shoppers_grey_big)
                .error(R.drawable.local_shoppers_grey_big)
                .into(holder.mallLogoImageView);

        // mall name for each mall
        final String mallName = cursor.getString(cursor.getColumnIndex("name"));
        holder.mallNameTextView.setText(mallName);

        // mall location for each mall
        String mallLocation = cursor.getString(cursor.getColumnIndex("location"));
        holder.mallLocationTextView.setText(mallLocation);

        // getting row position
        final int position = cursor.getPosition();

        // getting mall id from the cursor
        final String mallId = cursor.getString(cursor.getColumnIndex("id"));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The base adapter moves the cursor to each row itself before binding, so this
                // move does not change what later binds read. If the cursor was swapped after this
                // row was bound, the values come from the new cursor at the same index.
                Cursor tempCursor = getCursor();
                tempCursor.moveToPosition(position);

                // getting number of floors from the cursor
                String numberOfFloors = tempCursor.getString(tempCursor.getColumnIndex("no_of_floor"));
                String lat = tempCursor.getString(tempCursor.getColumnIndex("latitude"));
                String lng = tempCursor.getString(tempCursor.getColumnIndex("longitude"));

                // numbers of stores in this mall
                String storeCount = tempCursor.getString(tempCursor.getColumnIndex("store_count"));
                // numbers of offers in this mall
                String offerCount = tempCursor.getString(tempCursor.getColumnIndex("offer_count"));
                // numbers of events in this mall
                String eventCount = tempCursor.getString(tempCursor.getColumnIndex("event_count"));
                // numbers of categories in this mall
                String categoryCount = tempCursor.getString(tempCursor.getColumnIndex("category_count"));

                Intent intent = new Intent(mContext, MallsActivity.class);

                Bundle bundle = new Bundle();
                // Name, id and logo come from bind time, and the rest come from the tap-time read
                // above. For a mall at row 2, both sets come from the cursor's row 2 unless the
                // cursor was replaced in between.
                bundle.putString("id", mallId);
                bundle.putString("name", mallName);
                bundle.putString("no_of_floor", numberOfFloors);
                bundle.putString("latitude", lat);
                bundle.putString("longitude", lng);
                bundle.putString("logo", logo);
                bundle.putString("store_count", storeCount);
                bundle.putString("offer_count", offerCount);
                bundle.putString("event_count", eventCount);
                bundle.putString("category_count", categoryCount);

                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // Replaced on every bind like the row listener, so a recycled view's button opens search
        // for the mall that view now shows.
        holder.searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MallSearchActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("id", mallId);
                bundle.putString("name", mallName);

                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    static class ViewHolder {
        ImageView mallLogoImageView;
        TextView mallNameTextView;
        TextView mallLocationTextView;
        ImageButton searchImageButton;
    }
}
