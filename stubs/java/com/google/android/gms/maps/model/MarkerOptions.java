// Stand-in for the Google Maps SDK's MarkerOptions (the SDK can't run here without Google Play services).
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;
    float anchorU = 0.5f;
    float anchorV = 1;
    BitmapDescriptor icon;
    float rotation;
    String title;
    String snippet;

    /**
     * A null position is stored in this stub, whereas the SDK's MarkerOptions.position throws
     * IllegalArgumentException for null.
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
