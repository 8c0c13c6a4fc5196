// Stand-in for Google Play services maps' GoogleMap: keeps what the app gives it; draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.IndoorLevel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMap {
    // Nominal view size in pixels, used for bounds fitting and the visible region.
    static final int VIEW_WIDTH = 1080;
    static final int VIEW_HEIGHT = 1920;
    // From this zoom on, the map focuses the building under the camera's target.
    private static final float INDOOR_ZOOM = 17f;
    // How far (degrees) from a mall's point its building reaches.
    private static final double BUILDING_REACH = 0.001;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnIndoorStateChangeListener {
        void onIndoorBuildingFocused();

        void onIndoorLevelActivated(IndoorBuilding building);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private IndoorBuilding focusedBuilding;
    private OnMarkerClickListener onMarkerClickListener;
    private OnIndoorStateChangeListener onIndoorStateChangeListener;
    private final Map<String, IndoorBuilding> buildings = new HashMap<>();

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        // Not a method of the library's GoogleMap; returns a copy, so callers cannot change the
        // map's list.
        return new ArrayList<>(markers);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        // As the map does once the view settles, it focuses the building under the camera.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IndoorBuilding building = camera.zoom >= INDOOR_ZOOM ? buildingAt(camera.target) : null;
                if (building != focusedBuilding) {
                    setFocusedBuilding(building);
                }
            }
        });
    }

    // The map's indoor data: a building for each mall of stubs/data.json, with a level per floor
    // named "G", "1", "2", ...
    private IndoorBuilding buildingAt(LatLng point) {
        try {
            JSONArray malls = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8))
                    .getJSONArray("malls");
            for (int i = 0; i < malls.length(); i++) {
                JSONObject mall = malls.getJSONObject(i);
                if (Math.abs(mall.getDouble("latitude") - point.latitude) < BUILDING_REACH
                        && Math.abs(mall.getDouble("longitude") - point.longitude) < BUILDING_REACH) {
                    String id = mall.getString("id");
                    if (!buildings.containsKey(id)) {
                        List<IndoorLevel> levels = new ArrayList<>();
                        for (int floor = 0; floor < mall.getInt("no_of_floor"); floor++) {
                            levels.add(new IndoorLevel(floor == 0 ? "G" : "" + floor));
                        }
                        buildings.put(id, new IndoorBuilding(this, levels, 0));
                    }
                    return buildings.get(id);
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // No animation: the camera lands at once.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No device location here.
    }

    public IndoorBuilding getFocusedBuilding() {
        return focusedBuilding;
    }

    // Focuses a building (or none) and tells the indoor listener, as the map does when the view moves over one.
    private void setFocusedBuilding(IndoorBuilding building) {
        // Only onIndoorBuildingFocused is called; this stub never calls onIndoorLevelActivated,
        // which the library also calls when a building's active level changes.
        focusedBuilding = building;
        if (onIndoorStateChangeListener != null) {
            onIndoorStateChangeListener.onIndoorBuildingFocused();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnIndoorStateChangeListener(OnIndoorStateChangeListener listener) {
        onIndoorStateChangeListener = listener;
    }

    public OnIndoorStateChangeListener getOnIndoorStateChangeListener() {
        return onIndoorStateChangeListener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        // Nothing loads, so the callback never runs; the app's is empty.
    }

    // For tests: taps a marker. Removed or hidden markers can't be tapped (returns false, nothing called).
    // Unless the listener returns true, the map centres on the marker.
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            return false;
        }
        // When not consumed, the camera centres at once and no info window opens, while the
        // library's default also shows the marker's info window; the indoor focus check that
        // moveCamera posts is not run here.
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            camera = new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing);
        }
        return consumed;
    }
}
