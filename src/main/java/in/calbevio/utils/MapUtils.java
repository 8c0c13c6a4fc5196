/*
 * Builds Google Maps marker options whose icons are bitmaps rendered by a caller's IconGenerator,
 * from styled text or from a given view. Each method reconfigures the generator before calling
 * makeIcon, so those settings persist for its next user.
 */
package in.calbevio.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import in.calbevio.R;

public class MapUtils {
    public static MarkerOptions createLabelMarker(IconGenerator iconFactory, String id, LatLng location, String text) {
        iconFactory.setTextAppearance(R.style.MapLabel);
        // A null background draws only the styled text, without the generator's bubble.
        iconFactory.setBackground(null);

        BitmapDescriptor descriptor = BitmapDescriptorFactory
                .fromBitmap(iconFactory.makeIcon(text));

        // The title carries the id, and the marker starts hidden, so callers must make it visible
        // later.
        return new MarkerOptions().position(location).title(id).snippet("label")
                .icon(descriptor)
                .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV())
                .visible(false);
    }

    public static MarkerOptions createLabelMarker(IconGenerator iconFactory, final View shopLayout, String id, LatLng location, String text) {
        iconFactory.setContentView(shopLayout);
        Bitmap markerIcon = iconFactory.makeIcon();

        return new MarkerOptions()
            .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
            .position(location);
    }
}
