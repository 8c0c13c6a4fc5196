/*
 * Shows a mall on a Google Map, follows the indoor floor the map activates and draws a text-label
 * marker for each store on that floor. Tapping a marker opens the store's detail screen. onCreate
 * reads the mall's arguments, onActivityCreated attaches the child map fragment, and onResume
 * takes the map, places the camera and registers the listeners. Focusing the mall building
 * activates a level, and level activation calls showStores. showStores either reshows cached
 * markers or runs a background task that fetches the floor's stores, stores them in the database
 * and builds marker options. Its onPostExecute adds the markers and records their store ids for
 * onMarkerClick.
 */
package in.calbevio.fragments.MallsActivity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.IndoorLevel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import in.calbevio.CalbeVioApplication;
import in.calbevio.R;
import in.calbevio.database.StoresManager;
import in.calbevio.ui.MallStoreActivity;
import in.calbevio.utils.MapUtils;
import in.calbevio.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MallMapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnIndoorStateChangeListener, GoogleMap.OnMapLoadedCallback, View.OnClickListener {
    public static final String tag = MallMapFragment.class.getSimpleName();
    /**
     * Links each marker added to the map to its store id. Keys are held weakly, so an entry lasts
     * only while the marker is also held elsewhere, here by the per-floor lists in
     * mStoresByFloorMarkerHashMap.
     */
    WeakHashMap<Marker, String> mMarkerStoreIdHashMap = new WeakHashMap<>();
    /**
     * Floor name to marker-id map, used by onMarkerClick for the current floor. onPostExecute
     * stores the one shared mMarkerStoreIdHashMap under every floor it loads.
     */
    WeakHashMap<String, WeakHashMap<Marker, String>> mMarkerStoreIdByFloorHashMap = new WeakHashMap<>();
    private SupportMapFragment fragment;
    private GoogleMap mMap;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int mWidth, mHeight;
    private String mMallId, mMallName;
    private double mMallLat, mMallLng;
    private LatLng mMallLatLng;
    private IndoorBuilding mIndoorBuilding;
    private FloatingActionsMenu mAddFAB;
    private FloatingActionButton mStoresFAB, mCategoriesFAB, mOffersFAB, mEventsFAB;
    private FAB mCurrentFab;
    private boolean mAtMoscone = false;
    /**
     * Starts empty so that the first floor the map reports always differs from it and triggers a
     * load in showStores.
     */
    private String mCurrentFloor = "";
    /**
     * Cache of markers already added to the map, keyed by floor name. Floors that are left are
     * hidden rather than removed, so returning to a floor needs no new fetch.
     */
    private HashMap<String, ArrayList<Marker>> mStoresByFloorMarkerHashMap;
    private View mStoreMarkerView;
    private IconGenerator mIconGenerator;
    /**
     * The floor load currently in flight, if any. It is kept so that a newer floor change or
     * onDestroy can cancel it.
     */
    private AsyncTask<String, Void, ArrayList<MarkerOptions>> mStoresByFloorAsync;
    /**
     * Bearing in degrees clockwise from north, used together with CAMERA_ZOOM by moveCameraOnMall.
     */
    private static final float CAMERA_BEARING = 234.2f;
    private static final float CAMERA_ZOOM = 18.19f;

    public MallMapFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Latitude and longitude arrive as strings and are parsed with Double.parseDouble, so a
        // non-numeric value throws here. Without both keys mMallLatLng stays null, and the later
        // camera target and bounds check then have no point to use.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("name")) {
                mMallName = bundle.getString("name");
                getActivity().setTitle(mMallName + " Map");
            }
            if (bundle.containsKey("id")) {
                mMallId = bundle.getString("id");
            }
            if (bundle.containsKey("latitude") && bundle.containsKey("longitude")) {
                mMallLat = Double.parseDouble(bundle.getString("latitude"));
                mMallLng = Double.parseDouble(bundle.getString("longitude"));
                mMallLatLng = new LatLng(mMallLat, mMallLng);
            }
        }
        mStoresByFloorMarkerHashMap = new HashMap<>();
        mIconGenerator = new IconGenerator(getActivity());
        // Must come after the arguments are read because the screen name uses mMallName. Without a
        // "name" key, string concatenation makes the name begin with "null".
        sendGoogleAnalyticsInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_mall_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is switched off, so the layout serves only as the spinner that the
        // store-loading task turns on and off.
        mSwipeRefreshLayout.setEnabled(false);
        mAddFAB = (FloatingActionsMenu) view.findViewById(R.id.addFAB);
        mStoresFAB = (FloatingActionButton) view.findViewById(R.id.storesFAB);
        mCategoriesFAB = (FloatingActionButton) view.findViewById(R.id.categoriesFAB);
        mOffersFAB = (FloatingActionButton) view.findViewById(R.id.offersFAB);
        mEventsFAB = (FloatingActionButton) view.findViewById(R.id.eventsFAB);
        mStoresFAB.setOnClickListener(this);
        mOffersFAB.setOnClickListener(this);
        mEventsFAB.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the child manager may already hold the map fragment, and that instance
        // is reused. Otherwise a new one is committed into the same container, and onResume takes
        // its map later.
        FragmentManager fm = getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapFragment);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.mapFragment, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps camera placement and listener registration to the first resume.
        // Later resumes keep the existing map and the camera position the user left.
        if (mMap == null) {
            mMap = fragment.getMap();
            // Runs before any floor is known, pointing the camera at the mall point so the mall's
            // indoor building can come into view and be focused.
            moveCameraOnMall();
            mMap.setOnIndoorStateChangeListener(this);
            mMap.setOnMapLoadedCallback(this);
            mMap.setMyLocationEnabled(true);
            UiSettings uiSettings = mMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            mMap.setOnMarkerClickListener(this);
        }

    }

    /**
     * Sets bearing, target, zoom and a flat tilt in one CameraPosition and applies it with
     * moveCamera, which jumps without animation.
     */
    private void moveCameraOnMall() {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .bearing(CAMERA_BEARING)
                .target(mMallLatLng)
                .zoom(CAMERA_ZOOM)
                .tilt(0)
                .build();
        CameraUpdate camera = CameraUpdateFactory.newCameraPosition(cameraPosition);
        mMap.moveCamera(camera);
    }

    private void showStore(String floorNumber) {

    }

    private void showStores(String floorNumber) {
        // Asking for the floor already shown does nothing. Otherwise the old floor's markers are
        // hidden before mCurrentFloor changes, because hideStoreMarkers looks them up by the old
        // floor name.
        if (!mCurrentFloor.equals(floorNumber)) {
            hideStoreMarkers(mCurrentFloor);
            mCurrentFloor = floorNumber;
            ArrayList<Marker> storesMarkers = mStoresByFloorMarkerHashMap.get(floorNumber);
            if(storesMarkers != null){
                showStoreMarkers(floorNumber);
            } else {

                // Only one load runs at a time. A cancelled task skips onPostExecute, and its
                // onCancelled closes the cursor.
                if (mStoresByFloorAsync != null) {
                    mStoresByFloorAsync.cancel(true);
                }
                mStoresByFloorAsync = new AsyncTask<String, Void, ArrayList<MarkerOptions>>() {
                    private String mFloorNumber;
                    private StoresManager mManager;
                    private Cursor mCursor;
                    private boolean mSuccess = true;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mSwipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    protected ArrayList<MarkerOptions> doInBackground(String... params) {
                        String mallId = params[0];
                        mFloorNumber = params[1];
                        ArrayList<MarkerOptions> storeMarkersOptions = new ArrayList<>();
                        // Runs on a worker thread: it fetches the floor from the network, replaces
                        // that floor's rows in the database, reads them back through a cursor and
                        // builds one labelled MarkerOptions per row.
                        mManager = new StoresManager("Stores");
                        // Cancellation is checked before the network call, after it, and on every
                        // row, so a superseded floor stops early and returns null.
                        if (isCancelled()) {
                            return null;
                        } else {
                            try {
                                String response = mManager.getStores(mMallId, mFloorNumber);
                                if (!isCancelled()) {
                                    // The floor's old rows are cleared before the new response is
                                    // saved, so the cursor then holds only the rows from this
                                    // response.
                                    mManager.clearFloor(mMallId, mFloorNumber);
                                    mManager.saveToDb(mMallId, new JSONArray(response));
                                    mCursor = mManager.getFloorCursor(mMallId, mFloorNumber);
                                    LayoutInflater inflater = getActivity().getLayoutInflater();
                                    // Options are appended in cursor order. onPostExecute relies
                                    // on this, reading row i of the same still-open cursor to get
                                    // the store id for marker i.
                                    while (mCursor.moveToNext()) {
                                        if (isCancelled()) {
                                            return null;
                                        }
                                        String storeId = mCursor.getString(mCursor.getColumnIndex("id"));
                                        String storeName = mCursor.getString(mCursor.getColumnIndex("name"));
                                        Double storeLat = mCursor.getDouble(mCursor.getColumnIndex("latitude"));
                                        Double storeLng = mCursor.getDouble(mCursor.getColumnIndex("longitude"));
                                        LatLng position = new LatLng(storeLat, storeLng);
                                        // Each store gets its own inflated label view with its
                                        // name, and MapUtils.createLabelMarker turns it into a
                                        // marker icon through the shared IconGenerator.
                                        View view = inflater.inflate(R.layout.map_item_store, null);
                                        TextView storeNameTextView = ((TextView) view.findViewById(R.id.storeNameTextView));
                                        storeNameTextView.setText(storeName);
                                        storeMarkersOptions.add(MapUtils.createLabelMarker(mIconGenerator, view, storeId, position, storeName));
                                    }
                                    return storeMarkersOptions;
                                } else {
                                    return null;
                                }
                            } catch (IOException e) {
                                // On a network or JSON failure mSuccess is cleared, and
                                // onPostExecute then adds no markers and leaves the floor
                                // uncached, so a later visit to this floor fetches again.
                                mSuccess = false;
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mSuccess = false;
                            }
                        }
                        return storeMarkersOptions;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<MarkerOptions> storesMarkerOptions) {
                        super.onPostExecute(storesMarkerOptions);
                        // Runs on the main thread. The spinner stops whatever the outcome, and the
                        // cursor is closed last because the marker loop still reads from it.
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (mSuccess) {
                            // If the user moved to another floor while this one loaded, the result
                            // is dropped and the floor is not cached. For example, a load for "1"
                            // finishing after the map switched to "2" adds nothing.
                            if (mCurrentFloor.equals(mFloorNumber)) {
                                ArrayList<Marker> storeMarkers = new ArrayList<>();
                                // Hides any markers still cached for this floor before the newly
                                // built set is added.
                                hideStoreMarkers(mCurrentFloor);
                            for (int i = 0; i < storesMarkerOptions.size(); i++) {
                                Marker marker = mMap.addMarker(storesMarkerOptions.get(i));
                                mCursor.moveToPosition(i);
                                String storeId = mCursor.getString(mCursor.getColumnIndex("id"));
                                mMarkerStoreIdHashMap.put(marker, storeId);
                                    storeMarkers.add(marker);
                                }
                                // Caching the marker list lets showStores reshow this floor later
                                // without reloading it. It also keeps the markers strongly
                                // reachable, which keeps their weak-key id entries alive.
                                mStoresByFloorMarkerHashMap.put(mFloorNumber, storeMarkers);
                                mMarkerStoreIdByFloorHashMap.put(mFloorNumber, mMarkerStoreIdHashMap);
                            }
                        } else {
                            int responseCode = mManager.getResponseCode();
                        }
                        if (mCursor != null) {
                            mCursor.close();
                        }
                    }

                    @Override
                    protected void onCancelled(ArrayList<MarkerOptions> storesMarkerOptions) {
                        // A cancelled task skips onPostExecute, so this is where its cursor gets
                        // closed.
                        if (mCursor != null) {
                            mCursor.close();
                        }
                    }
                };
                // From Honeycomb on, plain execute() runs tasks one after another on a single
                // serial executor. The thread pool lets this load run without waiting behind other
                // AsyncTasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mStoresByFloorAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mMallId, floorNumber);
                } else {
                    mStoresByFloorAsync.execute(mMallId, floorNumber);
                }
            }
        }
    }

    /**
     * Makes the floor's markers invisible but leaves them on the map. A floor with no cached list,
     * such as the initial empty one, is a no-op.
     */
    private void hideStoreMarkers(String floorNumber) {
        ArrayList<Marker> storesMarkers = mStoresByFloorMarkerHashMap.get(floorNumber);
        if (storesMarkers != null) {
            for (Marker marker : storesMarkers) {
                marker.setVisible(false);
            }
        }
    }

    /**
     * Reverses hideStoreMarkers for a cached floor, and is a no-op for a floor that was never
     * loaded.
     */
    private void showStoreMarkers(String floorNumber) {
        ArrayList<Marker> storesMarkers = mStoresByFloorMarkerHashMap.get(floorNumber);
        if (storesMarkers != null) {
            for (Marker marker : storesMarkers) {
                marker.setVisible(true);
            }
        }
    }

    @Override
    public void onIndoorBuildingFocused() {
        // The first focused building is adopted as the mall only if the visible map area contains
        // the mall point. This keeps a neighbouring building that gets focus first from being
        // taken for the mall.
        IndoorBuilding building = mMap.getFocusedBuilding();
        if (building != null && mIndoorBuilding == null) {
            LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
            if (bounds.contains(mMallLatLng)) {
                mIndoorBuilding = building;
            }
        }
        // Each time the adopted building gains focus, level index 0 is activated. The map then
        // reports the activation through onIndoorLevelActivated, which loads that level's stores.
        if (building != null && building.equals(mIndoorBuilding)) {
            setFloorOnMap(0);
        }
    }

    private void setFloorOnMap(int floorIndex) {
        // Assumes a building is focused and that floorIndex is within its level list. Otherwise
        // the get call throws.
        IndoorLevel indoorLevel = mMap.getFocusedBuilding().getLevels().get(floorIndex);
        indoorLevel.activate();
    }

    @Override
    public void onIndoorLevelActivated(IndoorBuilding indoorBuilding) {
        // Level changes in any other building are ignored.
        if (indoorBuilding.equals(mIndoorBuilding)) {
            int currentFloorIndex = mIndoorBuilding.getActiveLevelIndex();
            String currentFloor = mIndoorBuilding.getLevels().get(currentFloorIndex).getName();
            // The level named "G" is renamed "0", so the ground level uses the same floor key as
            // the store queries. onMarkerClick shows that floor as "Ground floor".
            if (currentFloor.equalsIgnoreCase("G")) {
                currentFloor = "0";
            }
            showStores(currentFloor);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // The store id is found only through the current floor's map, so a click on a marker with
        // no recorded id leaves just the default map behaviour.
        WeakHashMap<Marker, String> markerStoreIdHashMap = mMarkerStoreIdByFloorHashMap.get(mCurrentFloor);
        if (markerStoreIdHashMap != null) {
            String storeId = markerStoreIdHashMap.get(marker);
            if (storeId != null) {
                // The Handler is created on the thread running this click callback, so the launch
                // runs on that thread 300 ms after the click.
                final Handler handler = new Handler();
                final String finalStoreId = storeId;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left the screen during the delay.
                        if (!isAdded()) {
                            return;
                        }
                        StoresManager storesManager = new StoresManager("Stores");
                        // Store details are read from the local database rows written during the
                        // floor load, not fetched again.
                        Cursor cursor = storesManager.getStoreCursor(mMallId, finalStoreId, mCurrentFloor);
                        cursor.moveToFirst();
                        String mallId = cursor.getString(cursor.getColumnIndex("mall_id"));
                        String mallName = cursor.getString(cursor.getColumnIndex("mall_name"));
                        Bundle bundle = new Bundle();
                        bundle.putString("mall_id", mallId);
                        bundle.putString("mall_name", mallName);
                        bundle.putString("id", finalStoreId);
                        String storeName = cursor.getString(cursor.getColumnIndex("name"));
                        String desc = cursor.getString(cursor.getColumnIndex("description"));
                        String phone = cursor.getString(cursor.getColumnIndex("phone"));
                        String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                        String email = cursor.getString(cursor.getColumnIndex("email"));
                        String lat = cursor.getString(cursor.getColumnIndex("latitude"));
                        String lng = cursor.getString(cursor.getColumnIndex("longitude"));
                        String floor = cursor.getString(cursor.getColumnIndex("floor_no"));
                        String logo = cursor.getString(cursor.getColumnIndex("logo"));
                        cursor.close();
                        // The floor number stored as a string becomes a display label. "0" becomes
                        // "Ground floor", and for example "2" becomes Utils.ordinal(2) followed by
                        // " floor". A non-numeric value would throw in Integer.parseInt.
                        if (floor.equals("0")) {
                            floor = "Ground floor";
                        } else {
                            floor = Utils.ordinal(Integer.parseInt(floor)) + " floor";
                        }
                        bundle.putString("name", storeName);
                        bundle.putString("latitude", lat);
                        bundle.putString("longitude", lng);
                        bundle.putString("floor_no", floor);
                        bundle.putString("description", desc);
                        bundle.putString("phone", phone);
                        bundle.putString("mobile", mobile);
                        bundle.putString("email", email);
                        bundle.putString("logo", logo);
                        Intent intent = new Intent(getActivity(), MallStoreActivity.class);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                }, 300);
            }
        }
        // Returning false keeps the Maps API's default click handling, which centres the camera on
        // the marker and opens its info window, alongside the delayed launch.
        return false;
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onClick(View v) {
        // Every button collapses the menu. Only the stores button also records STORES as the
        // active choice, so repeated taps on it do no more than collapse the menu.
        switch (v.getId()) {
            case R.id.offersFAB:
                mAddFAB.collapse();
                break;
            case R.id.storesFAB:
                mAddFAB.collapse();
                if (mCurrentFab != FAB.STORES) {
                    mCurrentFab = FAB.STORES;
                    showStores(mCurrentFloor);
                }
                break;
            case R.id.eventsFAB:
                mAddFAB.collapse();
                break;
        }
    }

    private enum FAB {
        STORES,
        CATEGORIES,
        OFFERS,
        EVENTS
    }

    private void sendGoogleAnalyticsInfo() {
        // The screen name is built from the mall name and the map string, logged, and sent as a
        // screen view hit through the application's app tracker.
        String screenName = mMallName + " " + getString(R.string.map);
        Log.d(tag, "Analytics: " + screenName);
        final Tracker t = ((CalbeVioApplication) getActivity().getApplication()).getTracker(
                CalbeVioApplication.TrackerName.APP_TRACKER);
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling means a load still running skips onPostExecute, so it does not touch views or
        // the map after the fragment is destroyed. Its onCancelled still closes the cursor.
        if(mStoresByFloorAsync != null){
            mStoresByFloorAsync.cancel(true);
        }
    }
}
