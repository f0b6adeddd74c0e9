// Stand-in for the Google Maps SDK's UiSettings (the SDK can't run here): keeps the my-location button flag.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mMyLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
