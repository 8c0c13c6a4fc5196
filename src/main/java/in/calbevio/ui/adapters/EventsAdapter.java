/*
 * Binds event rows from a database cursor into a list. newView inflates a row and caches its views
 * in a ViewHolder, and bindView fills them from the current cursor row and attaches a click
 * listener. The listener opens EventsDetailActivity with the row's position and id, the cursor's
 * row count and the starting tag as string extras. Event photos load through Picasso with a grey
 * placeholder, and mCount follows the cursor through the constructor, changeCursor and swapCursor.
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
import in.calbevio.ui.EventsDetailActivity;

public class EventsAdapter extends SimpleCursorAdapter {

    private Context mContext;
    private int mCount;
    private String mStartingTag;

    /**
     * The cursor must not be null here, since its row count is read right away.
     */
    public EventsAdapter(Context context, String startingTag, int layoutId, Cursor cursor, String[] from, int[] to, int flag) {
        super(context, layoutId, cursor, from, to, flag);
        mContext = context;
        mCount = cursor.getCount();
        mStartingTag = startingTag;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The superclass inflates layoutId; the holder is built once per inflated row, so
        // bindView, which runs for every recycled row, skips findViewById.
        View view = super.newView(context, cursor, parent);
        EventsAdapter.ViewHolder viewHolder = new EventsAdapter.ViewHolder();

        viewHolder.eventImageView = (ImageView) view.findViewById(R.id.eventImageView);
        viewHolder.eventNameTextView = (TextView) view.findViewById(R.id.eventNameTextView);
        viewHolder.eventLocationTextView = (TextView) view.findViewById(R.id.eventLocationTextView);
        viewHolder.eventTimeTextView = (TextView) view.findViewById(R.id.eventTimeTextView);

        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // Counted after the change; a null cursor counts 0.
        mCount = cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // The count is read from the incoming cursor before the swap; a null cursor counts 0.
        mCount = cursor == null ? 0 : cursor.getCount();
        return super.swapCursor(cursor);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        // Get the views
        EventsAdapter.ViewHolder viewHolder = (EventsAdapter.ViewHolder) view.getTag();

        // Columns are looked up by name, so the cursor must contain photo, name, mall_name,
        // start_date and start_time.
        String eventImage = cursor.getString(cursor.getColumnIndex("photo"));
        Picasso.with(context).load(eventImage)
                .placeholder(R.drawable.local_shoppers_grey_big)
                .error(R.drawable.local_shoppers_grey_big)
                .into(viewHolder.eventImageView);

        String eventName = cursor.getString(cursor.getColumnIndex("name"));
        viewHolder.eventNameTextView.setText(eventName);

        String eventLocation = cursor.getString(cursor.getColumnIndex("mall_name"));
        viewHolder.eventLocationTextView.setText(eventLocation);

        String startDate = cursor.getString(cursor.getColumnIndex("start_date"));
        String startTime = cursor.getString(cursor.getColumnIndex("start_time"));
        // The time comes first: the text is start_time, one space, then start_date.
        String startDateTime = startTime + " " + startDate;
        viewHolder.eventTimeTextView.setText(startDateTime);

        // Captured now because the cursor moves on to bind other rows before any click; getItemId
        // reads the row's _id column.
        final int position = cursor.getPosition();
        final long _id = getItemId(position);
        final int count = cursor.getCount();

        final String startingTag = mStartingTag;

        // Set click listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EventsDetailActivity.class);

                Bundle bundle = new Bundle();
                // Numbers are sent as strings, so the detail screen has to parse them back.
                bundle.putString("count", "" + count);
                bundle.putString("positions", "" + position);
                bundle.putString("_id", "" + _id);
                bundle.putString("startingTag", startingTag);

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
