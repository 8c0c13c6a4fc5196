// Stand-in for Google Play services maps' CameraUpdate: a new camera position, or bounds to fit.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    // Bounds: centre on them, bearing and tilt 0, and the largest zoom that fits them in the padded view.
    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        double cosLat = Math.cos(Math.toRadians(bounds.getCenter().latitude));
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        // Fits the fixed VIEW_WIDTH by VIEW_HEIGHT, so a map not yet laid out still works; the
        // library measures the view and throws in that case.
        double width = Math.max(1, GoogleMap.VIEW_WIDTH - 2 * padding);
        double height = Math.max(1, GoogleMap.VIEW_HEIGHT - 2 * padding);
        double zoom = MAX_ZOOM;
        if (lngSpan > 0) {
            zoom = Math.min(zoom, log2(width * 360 / (256 * lngSpan)));
        }
        if (latSpan > 0) {
            zoom = Math.min(zoom, log2(height * 360 * cosLat / (256 * latSpan)));
        }
        return new CameraPosition(bounds.getCenter(), (float) Math.max(MIN_ZOOM, zoom), 0, 0);
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
