// Stand-in for the Google Maps SDK's GoogleMap (the SDK can't run here without Google Play services):
// it keeps markers, polylines, camera and settings, and draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private final int[] mPadding = new int[4];
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2;
    private int mMapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener mMarkerClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        mTarget = update.target;
        if (update.zoom != null) mZoom = update.zoom;
    }

    /**
     * Moves at once, while the real GoogleMap animates over time and reaches the target later.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(mTarget, mZoom);
    }

    // The visible area reaches 180 / 2^zoom degrees from the camera target on each side.
    public Projection getProjection() {
        double half = 180 / Math.pow(2, mZoom);
        return new Projection(new VisibleRegion(new LatLngBounds(
                new LatLng(Math.max(-90, mTarget.latitude - half), mTarget.longitude - half),
                new LatLng(Math.min(90, mTarget.latitude + half), mTarget.longitude + half))));
    }

    /**
     * The padding is only stored; the real map uses it to shift the camera centre and the visible
     * region.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The real GoogleMap has no getMarkers or getPolylines; here they return copies of what was
     * added since the last clear.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }
}
