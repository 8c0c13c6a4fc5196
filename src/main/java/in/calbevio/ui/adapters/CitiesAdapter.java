/*
 * Binds city rows from a cursor into a list. newView inflates each row through SimpleCursorAdapter
 * and caches its name TextView in a ViewHolder set as the row's tag. bindView then reads the
 * city_name column into that cached view.
 */
package in.calbevio.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import in.calbevio.R;

/**
 * Lists the cities by name. Taps are handled by the list's item click listener in CitiesFragment.
 */
public class CitiesAdapter extends SimpleCursorAdapter {

    public CitiesAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);

        // The holder is made once per inflated row, so rebinding a recycled row skips
        // findViewById.
        ViewHolder holder = new ViewHolder();
        holder.cityName = (TextView) v.findViewById(R.id.cityNameTextView);
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // name for each city
        holder.cityName.setText(cursor.getString(cursor.getColumnIndex("city_name")));
    }

    static class ViewHolder {
        TextView cityName;
    }
}
