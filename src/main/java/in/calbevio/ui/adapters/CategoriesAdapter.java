/*
 * Binds rows by hand. newView caches the two child views in a ViewHolder tag. bindView reads logo,
 * category_name and category_id from the current cursor row, loads the logo with Picasso and sets
 * a click listener. That listener opens StoresByCategoryActivity with the category's id and name.
 */
package in.calbevio.ui.adapters;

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
import in.calbevio.ui.StoresByCategoryActivity;

/**
 * Lists the city's categories. Tapping a cell opens the stores of that category.
 */
public class CategoriesAdapter extends SimpleCursorAdapter {

    /**
     * The constructor's context, used to start the activity from the click listener.
     */
    private Context mContext;

    public CategoriesAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The super call inflates the row layout given to the constructor.
        View v = super.newView(context, cursor, parent);

        ViewHolder holder = new ViewHolder();
        holder.categoryLogo = (ImageView) v.findViewById(R.id.categoryImageView);
        holder.categoryName = (TextView) v.findViewById(R.id.categoryNameTextView);
        // Stored as the tag so bindView reads the cached views instead of searching the view tree
        // on every bind.
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // logo for each category
        String imageUrl = cursor.getString(cursor.getColumnIndex("logo"));
        // The same grey image is shown while the logo loads and if loading fails.
        Picasso.with(context).load(imageUrl)
                .placeholder(R.drawable.local_shoppers_grey_big)
                .error(R.drawable.local_shoppers_grey_big)
                .into(holder.categoryLogo);

        // name for each category
        final String categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
        holder.categoryName.setText(categoryName);

        // id for each category
        final String categoryId = cursor.getString(cursor.getColumnIndex("category_id"));

        // Set again on every bind, so a recycled cell opens the category it now shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StoresByCategoryActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("category_id", categoryId);
                bundle.putString("category_name", categoryName);

                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        ImageView categoryLogo;
        TextView categoryName;
    }
}
