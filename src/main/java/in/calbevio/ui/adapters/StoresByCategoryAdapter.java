/*
 * Shows a category's stores from a cursor, with logo, store name and mall name, and opens
 * MallStoreActivity on a tap. It follows MallStoresAdapter but shows the mall instead of the
 * floor. It builds the tap's extras with MallStoresAdapter.storeExtras, so its cursor must carry
 * the same store columns, including mall_id, latitude, longitude and floor_no.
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
import in.calbevio.ui.MallStoreActivity;
import in.calbevio.ui.adapters.Mall.MallStoresAdapter;

/**
 * Lists a category's stores across the city's malls, with logo, store name and mall name. Tapping
 * a row opens the store page with the row's details.
 */
public class StoresByCategoryAdapter extends SimpleCursorAdapter {

    /**
     * Kept so the click listener can start the store page.
     */
    private Context mContext;

    public StoresByCategoryAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);

        // The three views are found once per inflated row, and bindView reads them back from the
        // tag.
        ViewHolder holder = new ViewHolder();
        holder.storeLogo = (ImageView) v.findViewById(R.id.storeLogoImageView);
        holder.storeName = (TextView) v.findViewById(R.id.storeNameTextView);
        holder.mallName = (TextView) v.findViewById(R.id.mallNameTextView);
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // logo for each store
        String logo = cursor.getString(cursor.getColumnIndex("logo"));
        // Placeholder and error share one drawable, so a missing or failed logo looks the same as
        // one still loading.
        Picasso.with(context).load(logo)
                .placeholder(R.drawable.local_shoppers_grey_big)
                .error(R.drawable.local_shoppers_grey_big)
                .into(holder.storeLogo);

        // name for each store
        String storeName = cursor.getString(cursor.getColumnIndex("name"));
        holder.storeName.setText(storeName);

        // mall of each store
        String mallName = cursor.getString(cursor.getColumnIndex("mall_name"));
        holder.mallName.setText(mallName);

        // The store's details are read at bind time, as the cursor moves on after binding.
        final Bundle bundle = MallStoresAdapter.storeExtras(cursor);

        // Set again on every bind, so a recycled row opens the store it now shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MallStoreActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    static class ViewHolder {
        ImageView storeLogo;
        TextView storeName;
        TextView mallName;
    }
}
