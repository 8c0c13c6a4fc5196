/*
 * Shows mall events from a cursor, each row with a photo, name, mall name and time, and opens
 * MallEventsDetailsActivity for the tapped row. newView caches the row's four child views in a
 * ViewHolder. bindView fills them and attaches a listener that carries the row's position, its _id
 * and the cursor's row count as strings. mCount holds the current cursor's row count and is
 * refreshed whenever the cursor is changed or swapped.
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
import in.calbevio.ui.MallEventsDetailsActivity;

public class MallEventsAdapter extends SimpleCursorAdapter {

    private Context mContext;
    private int mCount;

    public MallEventsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mContext = context;
        // getCount is called on c directly, so the first cursor must not be null here.
        // changeCursor and swapCursor below treat a null cursor as zero rows.
        mCount = c.getCount();

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View v = super.newView(context, cursor, parent);

        ViewHolder holder = new ViewHolder();
        holder.eventImageView = (ImageView) v.findViewById(R.id.eventImageView);
        holder.eventNameTextView = (TextView) v.findViewById(R.id.eventNameTextView);
        holder.eventLocationTextView = (TextView) v.findViewById(R.id.eventLocationTextView);
        holder.eventTimeTextView = (TextView) v.findViewById(R.id.eventTimeTextView);

        v.setTag(holder);

        return v;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // Refreshed after the base class has replaced and closed the old cursor; a null cursor
        // gives a count of 0.
        mCount = cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // Counted before c is handed to the base class, which returns the old cursor without
        // closing it.
        mCount = c != null ? c.getCount() : 0;
        return super.swapCursor(c);
    }

    @Override
    public void bindView(View v, final Context context, Cursor cursor) {

        ViewHolder holder = (ViewHolder) v.getTag();

        // event image for each item
        String eventImage = cursor.getString(cursor.getColumnIndex("photo"));
        Picasso.with(context).load(eventImage).
                placeholder(R.drawable.local_shoppers_grey_big).
                error(R.drawable.local_shoppers_grey_big).
                into(holder.eventImageView);

        // event name for each item
        String eventName = cursor.getString(cursor.getColumnIndex("name"));
        holder.eventNameTextView.setText(eventName);

        // event's mall - location for each item
        String eventLocation = cursor.getString(cursor.getColumnIndex("mall_name"));
        holder.eventLocationTextView.setText(eventLocation);

        // event time for each item
        String eventTime = cursor.getString(cursor.getColumnIndex("event_time"));
        holder.eventTimeTextView.setText(eventTime);

        // get selected item's position
        final int position = cursor.getPosition();

        // get id of each item
        final long _id = getItemId(position);

        // count of items in the cursor
        final int count = cursor.getCount();

        // count, position and _id are captured when the row is bound, so a tap sends the values
        // from that bind. For the fourth of ten rows, the extras are count "10", positions "3" and
        // that row's _id. The activity is started from the constructor's context, not the
        // bind-time one.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, MallEventsDetailsActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("count", "" + count);
                bundle.putString("positions", "" + position);
                bundle.putString("_id", "" + _id);

                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    static class ViewHolder {
        ImageView eventImageView;
        TextView eventNameTextView;
        TextView eventLocationTextView;
        TextView eventTimeTextView;
    }
}
