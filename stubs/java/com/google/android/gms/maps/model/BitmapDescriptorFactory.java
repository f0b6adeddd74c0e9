// Stand-in for the Google Maps SDK's BitmapDescriptorFactory (the real one throws "not initialized" without
// Google Play services).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
