/*
 * Shows a city's malls as labelled markers on a Google map, and switches to offer or event markers
 * when the matching floating button is tapped. mCurrentlyOnMap holds the current mode, so tapping
 * the button of the mode already shown does nothing. Malls are first drawn from the MallsManager
 * cursor for the city id, then a MallsAsync fetch calls back setFirstPageData, which redraws them
 * and animates the camera to fit. A local "city_changed" broadcast swaps the city and repeats that
 * load. onActivityCreated makes sure the child SupportMapFragment exists; onResume takes its map
 * and enters mall mode once.
 */
package in.calbevio.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.ui.IconGenerator;

import in.calbevio.CalbeVioApplication;
import in.calbevio.R;
import in.calbevio.async.MallsAsync;
import in.calbevio.database.EventsManager;
import in.calbevio.database.MallsManager;
import in.calbevio.database.OffersManager;
import in.calbevio.interfaces.PaginatedDataLoader;
import in.calbevio.models.Mall;
import in.calbevio.pojos.City;
import in.calbevio.preferences.CalbeVioPreferences;
import in.calbevio.ui.MallsActivity;
import in.calbevio.utils.MapUtils;
import in.calbevio.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is the PaginatedDataLoader handed to MallsAsync, the click listener for all three
 * buttons and the map's marker click listener; of the loader callbacks only setFirstPageData,
 * loadLocalData and executeAsyncTask do work.
 */
public class MapFragment extends Fragment implements PaginatedDataLoader, View.OnClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Screen name sent to analytics and written to the debug log in sendGoogleAnalyticsInfo.
     */
    public static final String mGA_TAG = "Map";
    public static final String tag = MapFragment.class.getSimpleName();
    /**
     * EVENTS, OFFERS and MALL are the only values mCurrentlyOnMap takes besides its initial empty
     * string; they are compared with equals.
     */
    private static final String EVENTS = "EVENTS";
    private static final String OFFERS = "OFFERS";
    private static final String MALL = "MALL";
    /**
     * Child map fragment set in onActivityCreated; onResume and both include methods read its map
     * or view, so they need it set first.
     */
    private SupportMapFragment fragment;
    /**
     * Null until the first onResume; that null check makes the listener setup and the first switch
     * to mall mode happen once.
     */
    private GoogleMap mMap;
    /**
     * The latest mall fetch, kept so the next executeAsyncTask can cancel it before starting
     * another.
     */
    private MallsAsync mMallsAsync;
    private MallsManager mMallsManager;
    private EventsManager mEventsManager;
    private OffersManager mOffersManager;
    /**
     * mMallsLatLng and mMallMarkers are filled side by side in addMallsOnMap; the positions feed
     * the camera bounds, the markers feed show, hide and remove.
     */
    private List<LatLng> mMallsLatLng = new ArrayList<>();
    private List<Marker> mMallMarkers = new ArrayList<>();
    /**
     * Keyed by Marker.getId(), so onMarkerClick can turn a tapped marker back into its Mall;
     * markers of other modes have no entry.
     */
    private Map<String, Mall> mMallMarkerIdHashMap = new HashMap<>();
    private List<LatLng> mEventsLatLng = new ArrayList<>();
    private List<Marker> mEventMarkers = new ArrayList<>();
    /**
     * Offer markers and positions are built once, since addOffersOnMap runs only while
     * mOfferMarkers is empty; later switches only change visibility.
     */
    private List<LatLng> mOffersLatLng = new ArrayList<>();
    private List<Marker> mOfferMarkers = new ArrayList<>();
    private FloatingActionsMenu mAddFAB;
    private FloatingActionButton mMallsFAB;
    private FloatingActionButton mOffersFAB;
    private FloatingActionButton mEventsFAB;
    /**
     * Set by loadLocalData to say whether the current city had malls in the local cursor;
     * executeAsyncTask shows the spinner and toast only when it is false.
     */
    private boolean mLocalData = false;
    /**
     * Starts empty, so the first onMallFABClicked from onResume passes its mode check and loads
     * malls.
     */
    private String mCurrentlyOnMap = "";
    private CalbeVioPreferences mPreferences;
    private IconGenerator mIconGenerator;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private City mCity;
    /**
     * Fallback city used until setDefaultCity or a broadcast supplies one; setDefaultCity's empty
     * branch sets id 1 again without touching the name.
     */
    private int mCityId = 1;
    private String mCityName = "Mumbai";
    /**
     * Runs for each "city_changed" broadcast while registered, from onCreate to onDestroy, and
     * reads getActivity(), so it relies on the fragment being attached.
     */
    private BroadcastReceiver mCityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get the cityJSON
            String cityJson = intent.getStringExtra("city");
            // The "city" extra is a City serialised as JSON; mCity, mCityId and mCityName are all
            // replaced from it before the reload.
            mCity = new Gson().fromJson(cityJson, City.class); // get the city from cityJson
            // set the current cities malls only
            mCityId = mCity.getId();
            mCityName = mCity.getName();
            // update the header
            getActivity().setTitle(mCityName + " Malls");
            // add markers for them
            getCityMalls();
        }
    };

    /**
     * Creates the three data managers, the preferences and the icon generator used for mall
     * labels, reports the screen to analytics, then registers the city receiver that onDestroy
     * unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMallsManager = new MallsManager("Malls");
        mEventsManager = new EventsManager("Events");
        mOffersManager = new OffersManager("Offers", "StoreOffers");
        mPreferences = new CalbeVioPreferences(getActivity());
        // Placeholder title; setDefaultCity replaces it with the city title once the view exists.
        getActivity().setTitle("Map");
        mIconGenerator = new IconGenerator(getActivity());
        sendGoogleAnalyticsInfo();
        // register this fragment for any broadcast for change in city
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mCityBroadcastReceiver, new IntentFilter("city_changed"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The layout serves only as a loading indicator: with swipe disabled the user cannot pull
        // to refresh, but setRefreshing still shows or hides the spinner.
        mSwipeRefreshLayout.setEnabled(false);
        mAddFAB = (FloatingActionsMenu) view.findViewById(R.id.addFAB);
        mMallsFAB = (FloatingActionButton) view.findViewById(R.id.mallFAB);
        mOffersFAB = (FloatingActionButton) view.findViewById(R.id.offersFAB);
        mEventsFAB = (FloatingActionButton) view.findViewById(R.id.eventsFAB);
        // All three buttons go to onClick, which tells them apart by view id.
        mMallsFAB.setOnClickListener(this);
        mOffersFAB.setOnClickListener(this);
        mEventsFAB.setOnClickListener(this);
        // get city from settings
        setDefaultCity();
    }

    /**
     * Reads the stored city JSON; for an empty or null string it falls back to id 1 and the title
     * "Mumbai Malls". For example, a stored city with id 4 and name "Pune" gives mCityId 4 and the
     * title "Pune Malls".
     */
    private void setDefaultCity() {
        String cityJson = mPreferences.getCurrentCity();
        if (!TextUtils.isEmpty(cityJson)) {
            Gson gson = new Gson();
            mCity = gson.fromJson(cityJson, City.class);
            mCityId = mCity.getId();
            mCityName = mCity.getName();
            getActivity().setTitle(mCity.getName() + " Malls");
        } else {
            getActivity().setTitle("Mumbai Malls");
            mCityId = 1;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map lives inside this fragment, so the child fragment manager holds it; reusing one
        // already found after recreation keeps a single map fragment.
        FragmentManager fm = getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapFragment);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            // commit schedules the transaction instead of running it here, so the child map is
            // attached on a later pass.
            fm.beginTransaction().replace(R.id.mapFragment, fragment).commit();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Only on the first resume: take the map, route marker taps here and enter mall mode,
            // which draws cached malls and starts a fetch. Later resumes keep the current map,
            // mode and markers.
            mMap = fragment.getMap();
            mMap.setOnMarkerClickListener(this);
            onMallFABClicked();
        }
    }

    private void setUpMap() {
        // load some local data if available
        loadLocalData();
    }

    @Override
    public void onNoInternet() {

    }

    @Override
    public void onNoData() {

    }

    @Override
    public void getFirstPageData() {

    }

    /**
     * Receives the fetched mall cursor. The isAdded check skips everything once the fragment is
     * detached, because the body needs the activity, the views and the map.
     */
    @Override
    public void setFirstPageData(Cursor cursor) {
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(false);
            // remove the mall markers from the map
            removeMallMarkers();
            addMallsOnMap(cursor);
            // include all the markers in the camera bounds
            includeMallMarkersOnCityChange();
        }

    }

    @Override
    public void setCursor(Cursor cursor) {

    }

    @Override
    public void loadLocalData() {
        // The city id is passed as a string, so id 3 queries with "3". Nothing is drawn for an
        // empty cursor, and mLocalData records either outcome.
        Cursor cursor = mMallsManager.getCursor("" + mCityId);
        if (cursor.getCount() > 0) {
            addMallsOnMap(cursor);
            mLocalData = true;
        } else {
            mLocalData = false;
        }
    }

    @Override
    public void onNoLocalData() {

    }

    /**
     * Running on THREAD_POOL_EXECUTOR from Honeycomb on lets this task run alongside other
     * AsyncTasks, which plain execute would queue one after another on those versions. The
     * arguments are the city id as a string and "1".
     */
    @Override
    public void executeAsyncTask() {
        // The fetch before it is cancelled, so a late result for an older city draws nothing.
        if (mMallsAsync != null) {
            mMallsAsync.cancel(true);
        }
        MallsAsync mallsAsync = new MallsAsync(this);
        mMallsAsync = mallsAsync;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mallsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "" + mCityId, "1");
        } else {
            mallsAsync.execute("" + mCityId, "1");
        }
        // check for local data
        if (!mLocalData) {
            // no data found locally show swipe to refresh indicator
            mSwipeRefreshLayout.setRefreshing(true);
            Toast.makeText(getActivity(), "Loading " + mCityName + " Malls", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void somethingWentWrong() {

    }

    /**
     * Each branch collapses the button menu and acts only when the mode changes, so repeated taps
     * on one button do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mallFAB:
                onMallFABClicked();
                break;
            case R.id.offersFAB:
                mAddFAB.collapse();
                if (!mCurrentlyOnMap.equals(OFFERS)) {
                    mCurrentlyOnMap = OFFERS;
                    // addOffersOnMap never clears mOfferMarkers, so it runs only while the list is
                    // empty, which keeps a second set of offer markers off the map.
                    if (mOfferMarkers.size() == 0) {
                        addOffersOnMap();
                    }
                    showOffersMarkers();
                    includeAllOffersOnMap();
                    hideMallMarkers();
                }
                break;
            case R.id.eventsFAB:
                mAddFAB.collapse();
                if (!mCurrentlyOnMap.equals(EVENTS)) {
                    mCurrentlyOnMap = EVENTS;
                    // Event markers are added on each switch into event mode; this branch hides
                    // neither mall nor offer markers.
                    addEventsOnMap();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: loadLocalData sets mLocalData, which executeAsyncTask reads to choose
     * between a silent fetch and spinner plus toast. Showing mall markers undoes hideMallMarkers
     * from offer mode, and the camera fit runs on the next layout pass.
     */
    private void onMallFABClicked() {
        mAddFAB.collapse();
        if (!mCurrentlyOnMap.equals(MALL)) {
            mCurrentlyOnMap = MALL;
            // load local data and execute async task
            loadLocalData();
            executeAsyncTask();
            showMallMarkers();
            includeAllMallsOnMap();
            hideOffersMarkers();
        }
    }

    /**
     * An empty cursor changes nothing: the old lists and markers stay. Otherwise the mall markers
     * already drawn are removed from the map before the lists are cleared. Each marker's id is
     * mapped to its Mall so onMarkerClick can find it.
     */
    private void addMallsOnMap(Cursor cursor) {
        if (cursor.getCount() > 0) {
            // set currently on map to mall
            LatLng mallLatLng;
            // Setting the mode here means a fetch that arrives while offers or events are shown
            // switches the mode to MALL without hiding their markers.
            mCurrentlyOnMap = MALL;
            // clear out the previous data
            mMallsLatLng.clear();
            mMallMarkerIdHashMap.clear();
            removeMallMarkers();
            mMallMarkers.clear();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            while (cursor.moveToNext()) {
                String mallId = cursor.getString(cursor.getColumnIndex("id"));
                String mallName = cursor.getString(cursor.getColumnIndex("name"));
                String numberOfFloors = cursor.getString(cursor.getColumnIndex("no_of_floor"));
                double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
                double lng = cursor.getDouble(cursor.getColumnIndex("longitude"));
                String location = cursor.getString(cursor.getColumnIndex("location"));
                String logo = cursor.getString(cursor.getColumnIndex("logo"));
                // create the mall object
                Mall mall = new Mall(mallId, mallName, lat + "", lng + "", numberOfFloors, location, logo);
                mallLatLng = new LatLng(lat, lng);
                // inflate the marker
                View view = inflater.inflate(R.layout.map_item_mall, null);
                ((TextView) view.findViewById(R.id.mallNameTextView)).setText(mallName);
                Marker marker = mMap.addMarker(MapUtils.createLabelMarker(mIconGenerator, view, "id", mallLatLng, mallName));
                mMallMarkers.add(marker);
                // The id map is cleared above together with the markers, so ids of removed markers
                // do not linger in it.
                mMallMarkerIdHashMap.put(marker.getId(), mall);
                mMallsLatLng.add(mallLatLng);
            }
        }
    }

    /**
     * Hiding keeps markers on the map and in the list, unlike removeMallMarkers, so
     * showMallMarkers can bring them back without a new query.
     */
    private void hideMallMarkers() {
        for (Marker marker : mMallMarkers) {
            marker.setVisible(false);
        }
    }

    private void showMallMarkers() {
        for (Marker marker : mMallMarkers) {
            marker.setVisible(true);
        }
    }

    /**
     * newLatLngBounds needs the map's size, so the fit waits for the map view's next global
     * layout. The positions are read when that layout happens, not when this is called, and the
     * listener is removed first so it fires once; with no positions the camera stays put, with a
     * 200 pixel margin otherwise.
     */
    private void includeAllMallsOnMap() {
        final View mapView = fragment.getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                // We need to use the deprecated method here, since the new "official"
                // method is only available in Jelly Bean and higher.
                @SuppressLint("NewApi")
                // We check which build version we are using.
                @Override
                public void onGlobalLayout() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int i = 0; i < mMallsLatLng.size(); i++) {
                        builder.include(mMallsLatLng.get(i));
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // bounds can't be built without any point
                    if (mMallsLatLng.isEmpty()) {
                        return;
                    }
                    LatLngBounds bounds = builder.build();
                    int padding = 200; // offset from edges of the map in pixels
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
            });
        }
    }

    /**
     * Unlike includeAllMallsOnMap it moves the camera at once and animates instead of waiting for
     * a layout pass; it fits whatever mMallsLatLng holds, with the same 200 pixel margin.
     */
    private void includeMallMarkersOnCityChange() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < mMallsLatLng.size(); i++) {
            builder.include(mMallsLatLng.get(i));
        }
        LatLngBounds bounds = builder.build();
        int padding = 200; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        mMap.animateCamera(cu);
    }

    /**
     * Adds one marker per store that carries an offer. mOfferMarkers is not cleared here, so the
     * caller only calls this when it is empty. A floor that is not an integer is shown as it
     * came, and a result of "0th floor" is shown as "ground floor".
     */
    private void addOffersOnMap() {
        mSwipeRefreshLayout.setRefreshing(true);
        Cursor offersCursor = mOffersManager.getOffersCursor();
        String offerId;
        double lat;
        double lng;
        String storeName;
        String floor;
        String mallName;
        String location;
        String offerTitle;
        mCurrentlyOnMap = OFFERS;
        LatLng latLng;
        // Each offer row leads to a query for its stores, and each store gets its own marker
        // titled with the offer title.
        mOffersLatLng.clear();
        while (offersCursor.moveToNext()) {
            offerId = offersCursor.getString(offersCursor.getColumnIndex("id"));
            offerTitle = offersCursor.getString(offersCursor.getColumnIndex("name"));
            Cursor storeOfferCursor = mOffersManager.getStoreOffersCursor(offerId);
            if (storeOfferCursor.getCount() > 0) {
                while (storeOfferCursor.moveToNext()) {
                    lat = storeOfferCursor.getDouble(storeOfferCursor.getColumnIndex("latitude"));
                    lng = storeOfferCursor.getDouble(storeOfferCursor.getColumnIndex("longitude"));
                    storeName = storeOfferCursor.getString(storeOfferCursor.getColumnIndex("name"));
                    floor = storeOfferCursor.getString(storeOfferCursor.getColumnIndex("floor_no"));
                    mallName = storeOfferCursor.getString(storeOfferCursor.getColumnIndex("mall_name"));
                    location = storeOfferCursor.getString(storeOfferCursor.getColumnIndex("mall_location"));
                    try {
                        // A numeric floor goes through Utils.ordinal with " floor" appended, while
                        // text such as "G" fails parseInt and is kept as it came. Only the exact
                        // result "0th floor" is renamed below.
                        floor = Utils.ordinal(Integer.parseInt(floor)) + " floor";
                    } catch (NumberFormatException e) {
                    }
                    if (floor.equals("0th floor")) {
                        floor = "ground floor";
                    }
                    latLng = new LatLng(lat, lng);
                    // The snippet reads "store, floor, mall, location", the text shown under the
                    // offer title.
                    Marker marker = mMap.addMarker(new MarkerOptions().position(latLng)
                            .title(offerTitle).snippet(storeName + ", " + floor + ", " + mallName + ", " + location));
                    mOfferMarkers.add(marker);
                    mOffersLatLng.add(latLng);
                }
            }
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Takes markers off the map but leaves them in mMallMarkers; addMallsOnMap clears the list
     * itself right after calling this.
     */
    private void removeMallMarkers() {
        // remove all the mall markers from the map
        if (mMallMarkers != null && mMallMarkers.size() > 0) {
            for (Marker marker : mMallMarkers) {
                marker.remove();
            }
        }
    }

    private void hideOffersMarkers() {
        for (Marker marker : mOfferMarkers) {
            marker.setVisible(false);
        }
    }

    private void showOffersMarkers() {
        for (Marker marker : mOfferMarkers) {
            marker.setVisible(true);
        }
    }

    /**
     * Same one-shot layout fit as includeAllMallsOnMap, over the offer positions and with a 50
     * pixel margin.
     */
    private void includeAllOffersOnMap() {
        final View mapView = fragment.getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                // We need to use the deprecated method here, since the new "official"
                // method is only available in Jelly Bean and higher.
                @SuppressLint("NewApi")
                // We check which build version we are using.
                @Override
                public void onGlobalLayout() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int i = 0; i < mOffersLatLng.size(); i++) {
                        builder.include(mOffersLatLng.get(i));
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // bounds can't be built without any point
                    if (mOffersLatLng.isEmpty()) {
                        return;
                    }
                    LatLngBounds bounds = builder.build();
                    int padding = 50; // offset from edges of the map in pixels
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
            });
        }
    }

    /**
     * Each event is placed at its mall, looked up by the row's mall_id. An event whose mall has no
     * row gets no marker, each mall cursor is closed after use, and the mode is set only when the
     * events cursor has rows. mEventsLatLng is cleared here but mEventMarkers is not.
     */
    private void addEventsOnMap() {
        mSwipeRefreshLayout.setRefreshing(true);
        Cursor cursor = mEventsManager.getCursor();
        if (cursor.getCount() > 0) {
            mCurrentlyOnMap = EVENTS;
            mEventsLatLng.clear();
            while (cursor.moveToNext()) {
                String eventTitle = cursor.getString(cursor.getColumnIndex("name"));
                String mallName = cursor.getString(cursor.getColumnIndex("mall_name"));
                String eventTime = cursor.getString(cursor.getColumnIndex("event_time"));
                // the event is marked at its mall's place
                Cursor mallCursor = mMallsManager.getMallCursor(cursor.getString(cursor.getColumnIndex("mall_id")));
                if (mallCursor.moveToFirst()) {
                    String location = mallCursor.getString(mallCursor.getColumnIndex("location"));
                    LatLng latLng = new LatLng(mallCursor.getDouble(mallCursor.getColumnIndex("latitude")),
                            mallCursor.getDouble(mallCursor.getColumnIndex("longitude")));
                    Marker marker = mMap.addMarker(new MarkerOptions().position(latLng)
                            .title(eventTitle).snippet(eventTime + ", " + mallName + ", " + location));
                    mEventMarkers.add(marker);
                    mEventsLatLng.add(latLng);
                }
                mallCursor.close();
            }
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void hideEventsOnMap() {

    }

    /**
     * Offer and event markers have no entry in the id map, so for them the delayed task does
     * nothing. Returning false keeps the map's default click handling, which centres the marker
     * and opens its info window, before the mall screen opens 200 milliseconds later.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        String markerId = marker.getId();
        // get the mall of the clicked marker, if any
        final Mall mall = mMallMarkerIdHashMap.get(markerId);
        // open the mall screen shortly after the click
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mall != null) {
                    Intent intent = new Intent(getActivity(), MallsActivity.class);
                    Bundle bundle = new Bundle();
                    // Extra keys repeat the mall cursor's column names; the mall's location is not
                    // passed on.
                    bundle.putString("id", mall.getMallId());
                    bundle.putString("name", mall.getMallName());
                    bundle.putString("no_of_floor", mall.getNumberOfFloors());
                    bundle.putString("latitude", mall.getLat());
                    bundle.putString("longitude", mall.getLng());
                    bundle.putString("logo", mall.getLogo());
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            }
        }, 200);
        return false;
    }

    /**
     * The cast requires the application to be a CalbeVioApplication, and the screen is
     * reported under mGA_TAG.
     */
    private void sendGoogleAnalyticsInfo() {
        Log.d(tag, "Analytics: " + mGA_TAG);
        // Get tracker.
        Tracker t = ((CalbeVioApplication) getActivity().getApplication()).getTracker(
                CalbeVioApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(mGA_TAG);
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Loads the new city's cached malls and starts a fetch. Unlike onMallFABClicked it neither
     * checks the mode nor moves the camera; the camera moves in setFirstPageData. With no cached
     * rows the previous city's markers stay until the fetch lands.
     */
    private void getCityMalls() {
        // load the local data
        mLocalData = false;
        loadLocalData();
        // execute asyncTask to fetch latest data
        executeAsyncTask();
    }

    /**
     * Unregisters the receiver registered in onCreate, before super runs, while getActivity()
     * still returns the activity.
     */
    @Override
    public void onDestroy() {
        // unregister the broadcast receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCityBroadcastReceiver);
        // call super
        super.onDestroy();
    }

    @Override
    public void setNextPageData(Cursor cursor) {

    }

    @Override
    public void getNextPageData() {

    }

    @Override
    public void onNoMoreData() {

    }
}
