// Stand-in for the Google Maps SDK's Marker (the SDK can't run here): keeps its state and draws nothing.
// getPosition/setPosition are what android.util.Property "position" animates.
package com.google.android.gms.maps.model;

public class Marker {

    private LatLng mPosition;
    private float mRotation;
    private float mAlpha = 1;
    private float mZIndex;
    private BitmapDescriptor mIcon;
    private float mAnchorU;
    private float mAnchorV;
    private final String mTitle;
    private String mSnippet;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mPosition = options.position;
        mRotation = options.rotation;
        mIcon = options.icon;
        mAnchorU = options.anchorU;
        mAnchorV = options.anchorV;
        mTitle = options.title;
        mSnippet = options.snippet;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setAnchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    /**
     * The flag stays true in this stub and other markers' flags never change, whereas the SDK
     * shows one info window at a time and hides it on a map tap.
     */
    public void showInfoWindow() {
        mInfoWindowShown = true;
    }
}
