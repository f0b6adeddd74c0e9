// Stand-in for the Google Maps SDK's CameraUpdateFactory (the real one throws "not initialized" without
// Google Play services).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    // Centres on the bounds, zoomed (to a tenth, at most 21) so that the bounds fit in the visible
    // region. Padding is in pixels, which this map has none of.
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double half = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude) / 2;
        double zoom = Math.min(21, Math.floor(Math.log(180 / half) / Math.log(2) * 10) / 10);
        return new CameraUpdate(bounds.getCenter(), (float) zoom);
    }
}
