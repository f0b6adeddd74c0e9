/*
 * Shows tracked vehicles as rotated markers on a Google Map and lets the user focus on one vehicle
 * or on all of them. Once the map is ready, the list cached in Constant.mVehicles is drawn.
 * loadData fetches a fresh list for the logged-in user and passes it to setDashboardData, which
 * rebuilds the markers, the single-vehicle pager and the suggestion list together. mData and
 * markers share positions, while mSuggestionsList has an extra "ALL" entry at index 0, so
 * suggestion position p maps to vehicle p - 1. Taps on a suggestion, a menu item or a marker all
 * go through onSuggestionSelect, which drives the pager and its page listener.
 */
package com.zalleza.Ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalleza.Api.Api;
import com.zalleza.Api.Model.ResponseLogin;
import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.Callbacks.OnUserSelectListener;
import com.zalleza.R;
import com.zalleza.Utils.Constant;
import com.zalleza.Utils.DialogUtils;
import com.zalleza.Utils.NetworkUtils;
import com.zalleza.Utils.Preference;
import com.zalleza.Utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        OnUserSelectListener, NavigationView.OnNavigationItemSelectedListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Null until onMapReady runs, which is why several paths check it before use.
     */
    private GoogleMap mMap;
    private RecyclerView mUsers;
    private ViewPager mUsersPager;
    private CardView mUsersContainer;
    private TextView mSelectUser;
    private FrameLayout mStatusLayout;
    private NavigationView mNavigationView;
    private DrawerLayout mDrawer;

    /**
     * Current vehicle list, indexed the same way as markers and the pager pages.
     */
    private ArrayList<ResponseUserList.D> mData;
    private SingleUserPagerAdapter mPagerAdapter;
    /**
     * Runs mRunnable for delayed reloads on the thread that created the activity.
     */
    private Handler mHandler = new Handler();

    private static final long DURATION = 60*1000; //one minute
    /**
     * Kept as one instance so refresh can cancel a pending reload with removeCallbacks, which
     * matches by identity.
     */
    private Runnable mRunnable = () -> loadData();

    private UserSuggestionAdapter mSuggestionsAdapter;
    /**
     * Holds "ALL" followed by every vehicle, so entry i + 1 is vehicle i; it is empty when there
     * are no vehicles.
     */
    private ArrayList<ResponseUserList.D> mSuggestionsList;
    private boolean isActive = false;
    /**
     * One marker per vehicle, added in the same order as the list passed to showAllMarkers.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Parsed from the saved preference JSON in findViews; loadData treats null as logged out.
     */
    private ResponseLogin.D currentUser;

    private long lastBackPressed = 0;
    /**
     * Kept so onSuggestionSelect can call onPageSelected directly when the page does not change.
     */
    private ViewPager.OnPageChangeListener mPageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard2);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, after findViews has set the views it uses.
        mapFragment.getMapAsync(this);
        findViews();

        mUsersPager.addOnPageChangeListener(mPageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Latitude and longitude arrive as strings and are parsed here; a non-numeric
                // value throws NumberFormatException.
                LatLng latLng = new LatLng(Double.parseDouble(mData.get(position).getLatitude()), Double.parseDouble(mData.get(position).getLongitude()));
                if (mMap != null) mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                mSelectUser.setText(mData.get(position).getDriverName());

                mUsersContainer.setVisibility(View.GONE);

                // Resets the map padding 50 ms later through a new main-thread Handler.
                new Handler().postDelayed(() -> {
                    mMap.setPadding(0,0,0,0);
                }, 50);

                //marker adjust
                for (int i=0; i<markers.size(); i++) {
                    if (i == position) {
                        markers.get(i).setAlpha(1);
                        markers.get(i).setZIndex(10);
                    } else {
                        markers.get(i).setAlpha(0.2f);
                        markers.get(i).setZIndex(0.5f);
                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // isActive is true only between onResume and onPause.
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    /**
     * Schedules a single reload one minute from now.
     */
    private void refreshData() {
        mHandler.postDelayed(mRunnable, DURATION);
    }

    private void findViews() {
        mDrawer = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        mSelectUser = findViewById(R.id.user_selector);
        mUsersContainer = findViewById(R.id.users_container);
        mUsers = findViewById(R.id.users);

        mUsersPager = findViewById(R.id.user_pager);

        mStatusLayout = findViewById(R.id.status);
        mUsersPager.setOffscreenPageLimit(0);


        // Setting even a null listener makes the layout clickable, so it consumes taps instead of
        // passing them to views behind it.
        mStatusLayout.setOnClickListener(null);

        String userdata = Preference.with(this).getUser();
        if (userdata != null) {
            Gson gson = new Gson();
            currentUser = gson.fromJson(userdata, ResponseLogin.D.class);
        }

        // Stops the user from swiping the drawer open; drawer() can still open it in code.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        //set default map location
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(13.067439, 80.237617), 14));
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.setOnMarkerClickListener(this);
        // Null when nothing has been loaded yet, and the map then stays empty until a refresh.
        mData = Constant.mVehicles;
        if (mData != null) {
            setDashboardData(mData);
        }
    }

    /**
     * The button label names the type a tap will switch to: "normal" selects MAP_TYPE_NORMAL and
     * relabels the button "satellite", and any other label selects satellite. The comparison
     * ignores case.
     */
    public void changeMapType(View v) {
        if (mMap != null) {
            if (((Button) v).getText().toString().toLowerCase().equals("normal")) {
                ((Button) v).setText("satellite");
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                ((Button) v).setText("normal");
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        }
    }


    /**
     * Clears all saved preferences, returns to SplashActivity and finishes this screen.
     */
    public void logout(View view) {
        Preference.with(this).clear();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    /**
     * Removes any pending scheduled reload so it does not fire right after this manual one.
     */
    public void refresh(View view) {
        mHandler.removeCallbacks(mRunnable);

        //trigger refresh now
        loadData();
    }

    /**
     * Requires a stored user and a network connection. With no user it clears preferences and
     * returns to SplashActivity, as logout does. Without a network it only shows a dialog.
     */
    private void loadData() {
        mUsersContainer.setVisibility(View.GONE);
        if (currentUser != null) {
            if (NetworkUtils.isInternetAvailable(this)) {
                //start animating refresh
                RotateAnimation rotate = new RotateAnimation(0, 369, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                findViewById(R.id.refresh).startAnimation(rotate);

                // Retrofit on Android delivers these callbacks on the main thread, so they can
                // touch views and the map directly.
                Api.instance().getTrackList(currentUser.getRoleId(), currentUser.getUserId()).enqueue(new Callback<ResponseUserList>() {
                    @Override
                    public void onResponse(Call<ResponseUserList> call, Response<ResponseUserList> response) {
                        rotate.cancel();

                        // A successful response is applied only when the map is ready, and
                        // mMap.clear removes the old markers first. If the map is not ready, the
                        // data is not applied and no dialog is shown.
                        if (response.isSuccessful() && mMap != null) {
                            mMap.clear();
                            // Updates the shared cache, so a later onMapReady draws this list.
                            Constant.mVehicles = response.body().getD();
                            mData = response.body().getD();
                            setDashboardData(response.body().getD());
                        } else if (!response.isSuccessful()) {
                            // HTTP errors show the response description in a dialog.
                            DialogUtils.dialog(DashboardActivity.this, "Failed", response.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseUserList> call, Throwable t) {
                        rotate.cancel();
                        // Network or conversion failures show the exception text.
                        DialogUtils.dialog(DashboardActivity.this, "Failed", t.toString());
                    }
                });
            } else {
                DialogUtils.dialog(this, "Connection not found.", "No Internet connection found. Connect and try again");
            }
        } else {
            Preference.with(this).clear();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    /**
     * Resets the selection to "ALL" and rebuilds the markers, the pager and the suggestions from
     * the same list, keeping their positions aligned.
     */
    private void setDashboardData(ArrayList<ResponseUserList.D> d) {
        //show selector
        mSelectUser.setText("ALL");
        mSelectUser.setVisibility(View.VISIBLE);

        showAllMarkers(d);

        //setup pager data
        mPagerAdapter = new SingleUserPagerAdapter(getSupportFragmentManager(), d);
        // A new adapter is created for each list, and the pager stays hidden until a single
        // vehicle is chosen.
        mUsersPager.setAdapter(mPagerAdapter);
        mUsersPager.setVisibility(View.GONE);
        mUsersPager.setCurrentItem(0, true);

        mMap.setPadding(0,0,0,0);

        //update users suggestion data
        setSuggestionsAdapter(d);
    }


    /**
     * Adds one marker per vehicle, rotated by its course. Utils.getMarker picks the icon from the
     * vehicle speed and the user's below and above speed values. Course and speed must be integer
     * strings; a value such as "12.5" makes Integer.parseInt throw.
     */
    private void showAllMarkers(ArrayList<ResponseUserList.D> d) {
        markers.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (int i=0; i<d.size(); i++) {
            int angle = Integer.parseInt(d.get(i).getCourse());
            LatLng latLng = new LatLng(Double.parseDouble(d.get(i).getLatitude()), Double.parseDouble(d.get(i).getLongitude()));
            Bitmap bitmap = Utils.getMarker(this, Integer.parseInt(d.get(i).getSpeed()), Integer.parseInt(currentUser.getBelowSpeed()), Integer.parseInt(currentUser.getAboveSpeed()));
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(latLng).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .rotation(angle));
            // Grows the bounds so the camera can frame every vehicle afterwards.
            bounds.include(latLng);

            markers.add(marker);
        }

        // Tries 100 px of padding around all markers first, then 20 px if that call throws. With
        // no vehicles there are no bounds, and the camera stays where it is.
        if (d.size() > 0) try {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        } catch (Exception e) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 20));
        }
    }


    /**
     * Prepends a synthetic "ALL" entry. For example, 3 vehicles give a 4-entry list with "ALL" at
     * 0, and an empty list gets no "ALL" entry.
     */
    private void setSuggestionsAdapter(ArrayList<ResponseUserList.D> data) {
        ArrayList<ResponseUserList.D> newData = new ArrayList<>();
        if (data.size() > 0) {
            // D is an inner class, so it needs an enclosing ResponseUserList instance.
            ResponseUserList.D all = new ResponseUserList().new D();
            all.setDriverName("ALL");
            newData.add(all);
            newData.addAll(data);
        }

        mSuggestionsAdapter = new UserSuggestionAdapter(this, newData);
        mUsers.setAdapter(mSuggestionsAdapter);
        mSuggestionsList = newData;
    }



    @Override
    public void onSelect(ResponseUserList.D data) {
    }

    /**
     * position counts the "ALL" entry, so it is one ahead of the vehicle index: position 3 selects
     * mData.get(2).
     */
    @Override
    public void onSuggestionSelect(ResponseUserList.D data, int position) {
        mUsersContainer.setVisibility(View.GONE);

        mSelectUser.setText(data.getDriverName());
        if (data.getDriverName().equals("ALL")) {
            mUsersPager.setVisibility(View.GONE);
            //show all markers
            mMap.setPadding(0,0,0,0);
            // Frames all vehicles again and restores full opacity on every marker.
            zoomAllMarkers(mData);
        } else {
            int index = position - 1;
            LatLng latLng = new LatLng(Double.parseDouble(mData.get(index).getLatitude()), Double.parseDouble(mData.get(index).getLongitude()));

            if (mMap != null) mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            mUsersPager.setVisibility(View.VISIBLE);
            // The pager calls onPageSelected only on a change of page, so the shown page is
            // selected again by hand.
            if (mUsersPager.getCurrentItem() == index) mPageListener.onPageSelected(index);
            // When the page does change, setCurrentItem fires onPageSelected. That animates to
            // zoom 14, which replaces the zoom-15 animation started above.
            mUsersPager.setCurrentItem(index, true);
        }
    }

    /**
     * Frames every vehicle, then sets each marker to alpha 1 and z-index 1, undoing the highlight
     * set by onPageSelected.
     */
    private void zoomAllMarkers(ArrayList<ResponseUserList.D> d) {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (int i=0; i<d.size(); i++) {
            LatLng latLng = new LatLng(Double.parseDouble(d.get(i).getLatitude()), Double.parseDouble(d.get(i).getLongitude()));
            bounds.include(latLng);
        }

        try {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        } catch (Exception e) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 20));
        }

        for (int i=0; i<markers.size(); i++) {
            markers.get(i).setAlpha(1f);
            markers.get(i).setZIndex(1f);
        }
    }


    /**
     * Rebuilds the popup menu on each tap from mSuggestionsList. Item i passes position i, so the
     * offset for the "ALL" entry still holds.
     */
    public void suggestion(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        for (int i=0; i<mSuggestionsList.size(); i++) {
            MenuItem menuItem = menu.getMenu().add(mSuggestionsList.get(i).getDriverName());
            // The lambda needs an effectively final copy of the loop index.
            int finalI = i;
            menuItem.setOnMenuItemClickListener(item -> {
                onSuggestionSelect(mSuggestionsList.get(finalI), finalI);
                return true;
            });
        }
        menu.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        System.out.println("Suggestions list: "+mSuggestionsList.size()+" Markers: "+markers.size());
        int position = markers.indexOf(marker)+1;
        onSuggestionSelect(mSuggestionsList.get(position), position);
        return true;
    }

    public void drawer(View view) {
        // Works even though the drawer is locked closed, because the lock only blocks user
        // gestures.
        mDrawer.openDrawer(Gravity.LEFT);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
