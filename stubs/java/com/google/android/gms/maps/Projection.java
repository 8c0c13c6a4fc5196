// Stand-in for Google Play services maps' Projection: the visible region of the nominal view around the camera (tilt ignored).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double w = GoogleMap.VIEW_WIDTH / 2.0;
        double h = GoogleMap.VIEW_HEIGHT / 2.0;
        double sin = Math.abs(Math.sin(Math.toRadians(camera.bearing)));
        double cos = Math.abs(Math.cos(Math.toRadians(camera.bearing)));
        LatLng southwest = offset(-(w * cos + h * sin), -(w * sin + h * cos));
        LatLng northeast = offset(w * cos + h * sin, w * sin + h * cos);
        if ((w * cos + h * sin) * 2 / pxPerDegree() >= 360) {
            southwest = new LatLng(southwest.latitude, -180);
            northeast = new LatLng(northeast.latitude, 180 - 1e-9);
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /**
     * A flat approximation around the target with latitude scaled by cos(latitude), not the
     * library's Web Mercator projection.
     */
    private LatLng offset(double eastPx, double northPx) {
        double cosLat = Math.cos(Math.toRadians(camera.target.latitude));
        return new LatLng(camera.target.latitude + northPx * cosLat / pxPerDegree(),
                camera.target.longitude + eastPx / pxPerDegree());
    }

    private double pxPerDegree() {
        return 256 * Math.pow(2, camera.zoom) / 360;
    }
}
