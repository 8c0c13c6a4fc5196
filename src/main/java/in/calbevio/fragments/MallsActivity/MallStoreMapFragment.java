/*
 * Shows one store on the map inside its mall. onCreate reads the store and mall names, the floor
 * label and the coordinates from the arguments. onActivityCreated adds the map as a child
 * fragment, and the first onResume takes the GoogleMap, animates the camera to the store and
 * listens for indoor building focus. When a building containing the store gains focus, a label
 * marker with the store name and floor is added. Every resume sends an analytics screen view.
 */
package in.calbevio.fragments.MallsActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import in.calbevio.CalbeVioApplication;
import in.calbevio.R;
import in.calbevio.utils.MapUtils;

public class MallStoreMapFragment extends Fragment implements GoogleMap.OnIndoorStateChangeListener{

	public static final String tag = MallStoreMapFragment.class.getSimpleName();
	
	/**
	 * Fixed camera bearing and zoom applied by moveCameraOnStore.
	 */
	private static final float CAMERA_BEARING = 234.2f;
	private static final float CAMERA_ZOOM = 18.19f;
	
	private SupportMapFragment fragment;
	private GoogleMap mMap;
	
	private String mMallName;
	private String mStoreName;
	private String mStoreFloorNumber;
	private String mStoreLat;
	private String mStoreLng;
	
	/**
	 * The first focused building whose visible region held the store; once set, it is never
	 * replaced.
	 */
	private IndoorBuilding mIndoorBuilding;
	private IconGenerator mIconGenerator;
	
	LatLng mStoreLatLng;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			mMallName = bundle.getString("mall_name");
			mStoreName = bundle.getString("name");
			mStoreFloorNumber = bundle.getString("floor_no");
			
			mStoreLat = bundle.getString("latitude");
			mStoreLng = bundle.getString("longitude");
			
			// Both coordinates must be present and numeric, because parseDouble throws otherwise,
			// and mStoreLatLng stays null when there are no arguments.
			mStoreLatLng = new LatLng(Double.parseDouble(mStoreLat), Double.parseDouble(mStoreLng)); 
		}
		
		mIconGenerator = new IconGenerator(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_mall_store_map, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		FragmentManager fm = getChildFragmentManager();
		fragment = (SupportMapFragment)fm.findFragmentById(R.id.mapFragment);
		// After a recreation, the child manager already holds the map fragment, so a new one is
		// added only when none is found.
		if(fragment == null){
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.mapFragment, fragment).commit();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The map is fetched and set up only once; later resumes just send analytics.
		if(mMap == null){
			mMap = fragment.getMap();
			moveCameraOnStore();
			
			// The listener is set after the camera move, so focus events arrive while the camera
			// heads to the store.
			mMap.setOnIndoorStateChangeListener(this);
			mMap.setMyLocationEnabled(true);
			mMap.getUiSettings().setZoomControlsEnabled(false);
		}
		
		sendGoogleAnalyticsInfo();
	}
	
	private void moveCameraOnStore(){
		// Tilt 0 gives a straight-down view centred on the store.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.bearing(CAMERA_BEARING)
				.target(mStoreLatLng)
				.zoom(CAMERA_ZOOM)
				.tilt(0).build());
		mMap.animateCamera(cameraUpdate);
	}

	@Override
	public void onIndoorBuildingFocused() {
		
		IndoorBuilding building = mMap.getFocusedBuilding();
		
		// Remember the first focused building whose view contains the store
		if(building != null && mIndoorBuilding == null){
			LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
			if(bounds.contains(mStoreLatLng)){
				mIndoorBuilding = building;
			}
		}
		
		// This runs on every focus change, so the label is added each time the remembered building
		// regains focus; other buildings get no marker.
		if(building != null && mIndoorBuilding != null && mIndoorBuilding.equals(building)){
			
			View view =	getActivity().getLayoutInflater().inflate(R.layout.map_item_store, null);
			TextView storeNameTextView = (TextView)view.findViewById(R.id.storeNameTextView);
			// For example, a store named "Cafe" on floor "Ground floor" shows the label "Cafe,
			// Ground floor".
			storeNameTextView.setText(mStoreName + ", " + mStoreFloorNumber);
			
			MarkerOptions markerOptions = MapUtils.createLabelMarker(mIconGenerator, view, "id", mStoreLatLng, mStoreName);
			mMap.addMarker(markerOptions);
		}
	}
	@Override
	public void onIndoorLevelActivated(IndoorBuilding indoorBuilding) {
		
	}
	
	private void sendGoogleAnalyticsInfo(){
		// Built from both names, for example "Cafe, Central indoor map".
		String requestString = mStoreName + ", " + mMallName + " indoor map";
		Log.d(tag, "Analytics: " + requestString);
		Tracker t = ((CalbeVioApplication)getActivity().getApplication()).getTracker(CalbeVioApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(requestString);
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
