/*
 * Shows one offer and the stores that carry it, both read through OffersManager cursors. onCreate
 * takes a row id and two table names from the fragment arguments and builds the manager over those
 * tables. onViewCreated binds the views and starts a background task that fetches the offer row
 * and the store offers for that offer. On the main thread the task fills the header with the
 * image, name and description and feeds the store offers to a grid adapter. Tapping the
 * upload-bill text opens a dialog that starts the camera or a gallery chooser for a result.
 */
package in.calbevio.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.calbevio.R;
import in.calbevio.database.OffersManager;
import in.calbevio.ui.adapters.StoreLocationGridAdapter;
import in.calbevio.widgets.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class OfferDetailFragment extends Fragment implements View.OnClickListener {


    private LinearLayout mProgressBarLL;

    /**
     * Kept in a field so onDestroy can cancel a load that is still running.
     */
    private AsyncTask<Void, Void, List<Cursor>> mAsyncTask;

    /**
     * Read from the "_id" argument. It stays null when that key is absent and is passed unchanged
     * to getOfferCursorByRowId.
     */
    private String mRowId;

    /**
     * Offer and store-offer table names arrive under the OFFER_TABLE and STORE_OFFER_TABLE keys
     * and are used only to build mManager.
     */
    private String mOfferTable;

    private String mStoreOfferTable;

    public static final String OFFER_TABLE = "offer_table";

    public static final String STORE_OFFER_TABLE = "store_offer_table";

    private OffersManager mManager;

    private ImageView mOfferImageView;

    private TextView mOfferTitleTextView;

    private TextView mOfferDescriptionTextView;

    private TextView mUploadBillTextView;

    /**
     * Request codes passed to startActivityForResult so the camera and gallery results can be told
     * apart when they come back.
     */
    private int REQUEST_CAMERA = 1000;

    private int REQUEST_GALLERY = 1001;

    private ExpandableHeightGridView mExpandableGridView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {

            if (bundle.containsKey("_id")){
                mRowId = bundle.getString("_id");
            }

            mOfferTable = bundle.getString(OFFER_TABLE);

            mStoreOfferTable = bundle.getString(STORE_OFFER_TABLE);

        }
        // Built even when there are no arguments, in which case both table names are null.
        mManager = new OffersManager(mOfferTable, mStoreOfferTable);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_offer_detail, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBarLL = (LinearLayout) view.findViewById(R.id.progressBarLL);

        mOfferImageView = (ImageView) view.findViewById(R.id.offerImageView);
        mOfferTitleTextView = (TextView) view.findViewById(R.id.offerTitleTextView);
        mOfferDescriptionTextView = (TextView) view.findViewById(R.id.offerDescriptionTextView);
        mUploadBillTextView = (TextView) view.findViewById(R.id.uploadBillTextView);

        mUploadBillTextView.setOnClickListener(this);

        mExpandableGridView = (ExpandableHeightGridView) view.findViewById(R.id.expandableGridView);
        mExpandableGridView.setExpanded(true);

        // Started last because onPostExecute writes into every view field bound above.
        executeAsyncTask();
    }

    /**
     * The task returns a two-element list: the offer cursor at index 0 and the store-offers cursor
     * at index 1. onPostExecute relies on this order.
     */
    private void executeAsyncTask() {

        mAsyncTask = new AsyncTask<Void, Void, List<Cursor>>() {

            @Override
            protected List<Cursor> doInBackground(Void... params) {

                List<Cursor> list = new ArrayList<Cursor>();

                Cursor offersCursor = mManager.getOfferCursorByRowId(mRowId);

                // With no row (no such offer) the id is empty, which no store offer has, and
                // showOffer leaves the progress bar.
                String offerId = offersCursor.moveToFirst() ? offersCursor.getString(offersCursor.getColumnIndex("id")) : "";

                // Store offers are matched on the offer's "id" column, not on the row id from the
                // arguments.
                Cursor storeOffersCursor = mManager.getStoreOffersCursor(offerId);

                // step back so the cursor is handed over before its first row
                offersCursor.move(-1);

                list.add(offersCursor);

                list.add(storeOffersCursor);

                return list;
            }

            @Override
            protected void onPostExecute(List<Cursor> cursors) {
                super.onPostExecute(cursors);
                // showOffer closes cursor 0, while cursor 1 stays open and is handed to the grid
                // adapter.
                showOffer(cursors.get(0));
                showStoreLocations(cursors.get(1));
            }
        };

        // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor. The
        // thread pool lets this load run alongside other tasks, and before Honeycomb execute()
        // already used a pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mAsyncTask.execute();
        }
    }

    /**
     * The header is filled only if the fragment is still attached and the cursor has a row, and
     * only on that path is the progress bar hidden. The cursor is closed either way.
     */
    private void showOffer(Cursor cursor) {

        if (isAdded() && cursor.getCount() > 0) {

            cursor.moveToFirst();

            String offerImage = cursor.getString(cursor.getColumnIndex("image"));
            // Picasso fetches the image asynchronously and sets it on the view when it arrives.
            Picasso.with(getActivity()).load(offerImage).into(mOfferImageView);

            String offerTitle = cursor.getString(cursor.getColumnIndex("name"));
            mOfferTitleTextView.setText(offerTitle);

            String offerDescription = cursor.getString(cursor.getColumnIndex("description"));
            mOfferDescriptionTextView.setText(offerDescription);

            mProgressBarLL.setVisibility(View.GONE);
        }
        cursor.close();
    }

    private void showStoreLocations(Cursor cursor) {

        // Skipped once the fragment is detached, because getActivity() would then return null.
        if (isAdded()) {

            // The empty column and view-id arrays mean nothing is bound by column name.
            String[] from = new String[]{};
            int[] to = new int[]{};

            StoreLocationGridAdapter adapter = new StoreLocationGridAdapter(getActivity(), R.layout.grid_item_store_location, cursor, from, to, 0);

            mExpandableGridView.setAdapter(adapter);
        }

    }

    @Override
    public void onDestroy() {

        if (mAsyncTask != null) {
            // Once cancel is called, AsyncTask calls onCancelled instead of onPostExecute, so
            // showOffer never runs against a destroyed view.
            mAsyncTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * The click handler matches items by their text, so renaming a label in items also requires
     * changing the equals check that tests it.
     */
    private void uploadBill(){

        final CharSequence[] items={"From Camera","From Gallery","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Upload Bill");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("From Camera")) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // This is called on the fragment rather than the activity so that the result
                    // is routed to this fragment's onActivityResult.
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);

                } else if (items[item].equals("From Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // The pick intent is wrapped in a chooser titled "Select File", so the user
                    // chooses which app supplies the image.
                    startActivityForResult(Intent.createChooser(intent, "Select File"),
                            REQUEST_GALLERY);

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {

        // The upload-bill view is the only one that registers this listener, so it has a single
        // case.
        switch (v.getId()){

            case R.id.uploadBillTextView:

                uploadBill();
                break;
        }
    }
}
