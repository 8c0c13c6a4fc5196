/*
 * Lists malls found by a search, each row showing a name and location plus a search button.
 * bindView reads the row's values into final locals, so both click listeners carry what was
 * current at the last bind, with no later cursor access. Tapping the row starts MallsActivity, and
 * tapping the search button starts MallSearchActivity with only the id and name.
 */
package in.calbevio.ui.adapters.Mall;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import in.calbevio.R;
import in.calbevio.database.Tables;
import in.calbevio.ui.MallSearchActivity;
import in.calbevio.ui.MallsActivity;

/**
 * Mall search results. Unlike MallsAdapter, it shows no logo image and sends only id, name, floor
 * count, coordinates and logo, with no counts.
 */
public class MallSearchResultsAdapter extends SimpleCursorAdapter implements Tables.Malls {

    private Context mContext;

    /**
     * The flags go straight to the support-library base class. The context is kept for starting
     * activities from the click handlers.
     */
    public MallSearchResultsAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
        mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The base class inflates the layout given to the constructor. The holder saves the three
        // lookups, so recycled rows skip findViewById on each bind.
        View v = super.newView(context, cursor, parent);

        ViewHolder holder = new ViewHolder();
        holder.mallNameTextView = (TextView) v.findViewById(R.id.mallNameTextView);
        holder.mallLocationTextView = (TextView) v.findViewById(R.id.mallLocationTextView);
        holder.searchImageButton = (ImageButton) v.findViewById(R.id.searchImageButton);

        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // logo for each item
        final String logo = cursor.getString(cursor.getColumnIndex("logo"));

        // mall name for each item
        final String mallName = cursor.getString(cursor.getColumnIndex("name"));
        holder.mallNameTextView.setText(mallName);

        // mall location for each item
        final String mallLocation = cursor.getString(cursor.getColumnIndex("location"));
        holder.mallLocationTextView.setText(mallLocation);

        // mall id for each item
        final String mallId = cursor.getString(cursor.getColumnIndex("id"));

        // mall number of floors for each item
        final String numberOfFloors = cursor.getString(cursor.getColumnIndex("no_of_floor"));

        // mall coordinates for each item, which the mall's map tab needs
        final String lat = cursor.getString(cursor.getColumnIndex("latitude"));
        final String lng = cursor.getString(cursor.getColumnIndex("longitude"));

        // Both listeners are set again on every bind because row views are recycled; replacing
        // them ties each view to the row it now shows. The logo is read only to be passed on,
        // since this row layout has no image view.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MallsActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("id", mallId);
                bundle.putString("name", mallName);
                bundle.putString("no_of_floor", numberOfFloors);
                bundle.putString("latitude", lat);
                bundle.putString("longitude", lng);
                bundle.putString("logo", logo);

                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // The button has its own listener, so a tap on it starts MallSearchActivity for this mall
        // instead of the mall screen.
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
        TextView mallNameTextView;
        TextView mallLocationTextView;
        ImageButton searchImageButton;
    }
}
