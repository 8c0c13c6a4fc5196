/*
 * Shows one row per mall category from a cursor, with a logo loaded by Picasso and the category
 * name, and opens MallStoresByCategoryActivity when a row is tapped. newView inflates each row and
 * stores its two child views in a ViewHolder tag, and bindView fills those views for the current
 * cursor row. bindView also sets a click listener that writes the tapped category's id and name
 * into the bundle given to the constructor, then sends that bundle as the intent's extras.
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
import in.calbevio.ui.MallStoresByCategoryActivity;

public class MallCategoriesAdapter extends SimpleCursorAdapter {

    private Context mContext;
    /**
     * Held by reference: each tap overwrites category_id and category_name in this same object.
     * The caller's bundle therefore keeps the last tapped category, and any other keys the caller
     * put in it are sent along.
     */
    private Bundle mBundle;

    public MallCategoriesAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, Bundle bundle) {
        super(context, layout, c, from, to, flags);
        mContext = context;
        mBundle = bundle;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);

        ViewHolder holder = new ViewHolder();
        holder.categoryLogo = (ImageView) v.findViewById(R.id.categoryImageView);
        holder.categoryName = (TextView) v.findViewById(R.id.categoryNameTextView);
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View v, final Context context, Cursor cursor) {

        int position = cursor.getPosition();
        ViewHolder holder = (ViewHolder) v.getTag();

        // logo for each category
        String imageUrl = cursor.getString(cursor.getColumnIndex("logo"));
        Picasso.with(context).load(imageUrl).error(R.drawable.local_shoppers_grey_big).
                placeholder(R.drawable.local_shoppers_grey_big).
                into(holder.categoryLogo);

        // name for each category
        final String categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
        holder.categoryName.setText(categoryName);

        // id for each category
        final String categoryId = cursor.getString(cursor.getColumnIndex("category_id"));

        // The listener is set again on every bind because row views are recycled. The final locals
        // tie it to the row this view showed when it was last bound, so a tap does not reread the
        // cursor.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, MallStoresByCategoryActivity.class);

                mBundle.putString("category_id", categoryId);
                mBundle.putString("category_name", categoryName);

                intent.putExtras(mBundle);
                context.startActivity(intent);
            }
        });
    }

    static class ViewHolder {
        ImageView categoryLogo;
        TextView categoryName;
    }
}
