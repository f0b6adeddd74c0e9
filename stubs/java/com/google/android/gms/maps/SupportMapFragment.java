// Stand-in for the Google Maps SDK's SupportMapFragment: the real one needs Google Play services on a device,
// so this one shows a blank view and hands its one GoogleMap to getMapAsync callbacks.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    // The answer is posted, as the real map answers asynchronously: callers ask in onCreate before
    // their own views are bound.
    public void getMapAsync(OnMapReadyCallback callback) {
        mPending.add(callback);
        if (getView() != null) deliver();
    }

    private void deliver() {
        Handler handler = new Handler(Looper.getMainLooper());
        for (OnMapReadyCallback callback : mPending) handler.post(() -> callback.onMapReady(mMap));
        mPending.clear();
    }
}
