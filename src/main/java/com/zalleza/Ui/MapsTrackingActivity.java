/*
 * Shows one vehicle on a Google map in two modes: live tracking and one day's history. Live
 * tracking polls the server every DURATION milliseconds and moves a single car marker along a
 * growing yellow line. History draws one marker per recorded point, joined by an accent-coloured
 * line. onCreate reads the vehicle from the intent and the speed thresholds from the stored user,
 * then requests the map; onMapReady calls showTodayData, which draws the car and starts polling
 * through getCurrentLocation, while the track button calls getTrackHistory, which cancels the
 * pending poll before drawing history. getAddress reverse-geocodes a marker and sends the address
 * to the live or history panel depending on whether that marker is carMarker.
 */
package com.zalleza.Ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import com.zalleza.Api.Api;
import com.zalleza.Api.Apig;
import com.zalleza.Api.Model.B;
import com.zalleza.Api.Model.Geocode;
import com.zalleza.Api.Model.HistoryData;
import com.zalleza.Api.Model.ResponseHistory;
import com.zalleza.Api.Model.ResponseLocation;
import com.zalleza.Api.Model.ResponseLogin;
import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.R;
import com.zalleza.Utils.ImageUtils;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own map-ready callback and marker-click listener, so onMapReady and
 * onMarkerClick below receive every map event.
 */
public class MapsTrackingActivity extends BaseActivity implements
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private ImageView history;
    private LinearLayout lytDateContainer;

    private TextView btnToday, btnToDate;
    private DatePicker mDatePicker;

    /**
     * Vehicle picked on the previous screen; each successful poll copies the latest position,
     * speed and sensor values into it, and getAddress caches the geocoded address in it.
     */
    private ResponseUserList.D data;
    private ResponseLogin.D currentUser;
    /**
     * Speed thresholds from the stored user, passed to Utils whenever a marker icon is coloured by
     * speed; they stay 0 when no user is stored.
     */
    private int belowDistance, aboveDistance;

    private final String TAG = getClass().getSimpleName();
    private TextView historyTrackingStatus;

    // All Live Tracking Views
    private TextView mTxtLVID, mTxtLVTS, mTxtLVAddress, mTxtLVSpeed, mTxtLVSat, mTxtLVCurrentKm, mTxtLVRunHrs, mTxtLVIgnition, mTxtLVGsm, mTxtLVBatteryV, mTxtLVFuel;
    /**
     * The one live-tracking marker; getAddress and onMarkerClick compare markers with it to tell
     * the live marker from history markers.
     */
    private Marker carMarker;

    // All Playback Tracking Views
    private TextView mTxtHTAddress, mTxtHTStartKm, mTxtHTRunTime, mTxtHTStopTime, mTxtHTIdleTime, mTxtHTCurrentKm, mTxtHTKMTravelled, mTxtHTIgnition, mTxtHTSat, mTxtHTGsm, mTxtHTBatteryV, mTxtHTFuel, mTxtHTCurrentLabel;

    private CardView mLiveTrackingContainer, mHistoryTrackingContainer;

    private GoogleMap mMap;
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread and
     * may touch views and the map.
     */
    private Handler mHandler = new Handler();

    /**
     * Each run issues one poll; the poll callbacks post this same runnable again, which forms the
     * loop, and removeCallbacks with this reference cancels it.
     */
    private Runnable mRunnable = () -> getCurrentLocation();

    /**
     * Delay between polls: 10 * 1000 = 10000 ms.
     */
    private final int DURATION = 10 * 1000;
    private FrameLayout mProgress;

    /**
     * Label the date picker writes into; toDate sets it before the picker is shown, so the picker
     * listener never runs with it unset.
     */
    private TextView mSelectedView;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Month/day/year, used for the date label and for the comparison with today in
     * showHistoryData; getTrackHistory appends times to this text, so requests carry dates in this
     * form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Live-mode path: built from mCurrentPoints in showTodayData, then extended one point per poll
     * through mPolyline.
     */
    private PolylineOptions mPolylineOptions;
    private Polyline mPolyline;
    private Calendar mSelectedFromDate = Calendar.getInstance();
    /**
     * Holds only the starting live point; it seeds a fresh live polyline each time showTodayData
     * runs.
     */
    private List<LatLng> mCurrentPoints = new ArrayList<>();
    /**
     * Last parsed history reply; showPlayback hands it to the playback screen, and it stays null
     * until a history fetch succeeds.
     */
    private HistoryData mHistoryData;
    private ImageButton mPlayback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // The launching intent must carry the vehicle under the key "data"; every later request
        // uses its ids.
        data = (ResponseUserList.D) getIntent().getExtras().get("data");
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously, so all drawing waits for onMapReady.
        mapFragment.getMapAsync(this);
        String userdata = Preference.with(this).getUser();
        if (userdata != null) {
            Gson gson = new Gson();
            currentUser = gson.fromJson(userdata, ResponseLogin.D.class);
            // The thresholds are stored as strings and parsed once here, for reuse by every marker
            // drawn later.
            belowDistance = Integer.parseInt(currentUser.getBelowSpeed());
            aboveDistance = Integer.parseInt(currentUser.getAboveSpeed());
        }

        findViews();
        initDatePicker();
    }

    private void initDatePicker() {
        // Caps the picker at the moment the activity was created, so future days cannot be chosen.
        mDatePicker.setMaxDate(calendar.getTimeInMillis());
        // Starts the picker on today; the listener formats each picked day into mSelectedView.
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), (datePicker, year, monthOfYear, dayOfMonth) -> {
                    Calendar now = Calendar.getInstance();
                    // DatePicker months are 0-based like Calendar's, so no offset is needed: month
                    // index 2 prints as 03.
                    now.set(year, monthOfYear, dayOfMonth);
                    mSelectedView.setText(sdf.format(now.getTime()));
                });
    }

    private void findViews() {
        // All History based views
        history = findViewById(R.id.history);
        lytDateContainer = findViewById(R.id.historyContainer);
        btnToday = findViewById(R.id.today);
        btnToDate = findViewById(R.id.toDate);
        mDatePicker = findViewById(R.id.datePicker);
        mProgress = findViewById(R.id.progressView);
        historyTrackingStatus = findViewById(R.id.historyTrackingStatus);

        // All Live Tracking views
        mLiveTrackingContainer = findViewById(R.id.live_tracking_container);

        mTxtLVID = findViewById(R.id.live_tracking_id);
        mTxtLVTS = findViewById(R.id.live_tracking_ts);
        mTxtLVAddress = findViewById(R.id.live_tracking_address);
        mTxtLVSpeed = findViewById(R.id.live_tracking_speed);
        mTxtLVSat = findViewById(R.id.live_tracking_sat);
        mTxtLVCurrentKm = findViewById(R.id.live_tracking_currentkm);
        mTxtLVRunHrs = findViewById(R.id.live_tracking_runhrs);
        mTxtLVIgnition = findViewById(R.id.live_tracking_ignition);
        mTxtLVGsm = findViewById(R.id.live_tracking_gms);
        mTxtLVBatteryV = findViewById(R.id.live_tracking_batteryv);
        mTxtLVFuel = findViewById(R.id.live_tracking_fuel);

        // All Playback Tracking views
        mHistoryTrackingContainer = findViewById(R.id.history_tracking_container);

        mTxtHTAddress = findViewById(R.id.history_tracking_address);
        mTxtHTStartKm = findViewById(R.id.history_tracking_start_km);
        mTxtHTCurrentLabel = findViewById(R.id.history_tracking_label_current_km);
        mTxtHTCurrentKm = findViewById(R.id.history_tracking_current_km);

        mTxtHTKMTravelled = findViewById(R.id.history_tracking_distance_travelled);
        mTxtHTRunTime = findViewById(R.id.history_tracking_run_time);
        mTxtHTStopTime = findViewById(R.id.history_tracking_stop_time);
        mTxtHTIdleTime = findViewById(R.id.history_tracking_idle_time);
        mTxtHTSat = findViewById(R.id.history_tracking_sat);
        mTxtHTGsm = findViewById(R.id.history_tracking_gsm);
        mTxtHTBatteryV = findViewById(R.id.history_tracking_battery);
        mTxtHTIgnition = findViewById(R.id.history_tracking_ignition);
        mTxtHTFuel = findViewById(R.id.history_tracking_fuel);

        mPlayback  = findViewById(R.id.playback);


        // Setting any listener, even null, makes the overlay clickable, so while it is visible it
        // swallows taps meant for the map and buttons behind it.
        mProgress.setOnClickListener(null);
    }

    /**
     * The button label names the type the next tap switches to: "normal" selects the normal map
     * and relabels itself "satellite", any other label selects hybrid; the check ignores case.
     */
    public void changeMapType(View v) {
        if(mMap != null) {
            if (((Button) v).getText().toString().toLowerCase().equals("normal")) {
                ((Button) v).setText("satellite");
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                ((Button) v).setText("normal");
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        }
    }

    /**
     * Toggles the date panel: opening swaps the icon to a close icon with a full spin, and a
     * second tap closes it through hide.
     */
    public void showHistoryDate(View view) {
        if (lytDateContainer.getVisibility() == View.GONE) {
            lytDateContainer.setVisibility(View.VISIBLE);
            history.setImageResource(R.drawable.ic_close);
            ViewCompat.animate(history).rotation(360).withLayer().setDuration(300)
                    .setInterpolator(new OvershootInterpolator(10)).start();
        } else {
            hide();
        }
    }

    /**
     * Redraws live mode from the vehicle's last known values: clears the map, places carMarker
     * coloured by speed, and starts a one-point live line. A missing coordinate or a parse error
     * skips the drawing but polling still starts below.
     */
    private void showTodayData() {
        mPlayback.setVisibility(View.GONE);
        if (data != null) {
            if (data.getLatitude() != null && data.getLongitude() != null) {
                try {
                    mMap.clear();
                    LatLng latLng = new LatLng(Double.parseDouble(data.getLatitude()), Double.parseDouble(data.getLongitude()));
                    int speed = Integer.parseInt(data.getSpeed());
                    Bitmap bitmap = Utils.getMarker(this, speed, belowDistance, aboveDistance);
                    // The snippet shows the fuel level when one was sent (the literal text "null"
                    // counts as none), otherwise the address.
                    carMarker = mMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .title("IMEI Number: " + data.getIMEINumber() + "\nVehicle Reg No: " + data.getRegistrationNo() + "\n" + data.getDriverName())
                            .snippet(data.getFuelLevel() != null && !data.getFuelLevel().equals("null") ? "FuelLevel: " + data.getFuelLevel() + "\n" : "Address: " + data.getAddress()));
                    // Zoom 16.5 frames the car at street level.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.5f));
                    mCurrentPoints.clear();
                    mCurrentPoints.add(latLng);
                    mPolylineOptions = new PolylineOptions().addAll(mCurrentPoints).width(10).color(getResources().getColor(R.color.yellow));
                    // Keeps the Polyline handle so polls can append points without redrawing.
                    mPolyline = mMap.addPolyline(mPolylineOptions);

                    // Geocodes only when no address is cached; getAddress stores the result back
                    // into data.
                    if (data.getAddress() == null || data.getAddress().equals("")) {
                        getAddress(carMarker, latLng.latitude, latLng.longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs even with no car drawn; poll replies then update no views but still schedule the
        // next poll.
        getCurrentLocation();
    }

    /**
     * Returns the date panel to its closed state: hides it and the picker, resets both button
     * colours, and spins the icon back to 0.
     */
    private void hide() {
        lytDateContainer.setVisibility(View.GONE);
        history.setImageResource(R.drawable.ic_date_range);

        btnToday.setTextColor(getResources().getColor(R.color.primaryText));
        btnToDate.setTextColor(getResources().getColor(R.color.primaryText));
        mDatePicker.setVisibility(View.GONE);
        ViewCompat.animate(history).rotation(0).withLayer().setDuration(300)
                .setInterpolator(new OvershootInterpolator(10)).start();
    }

    public void track(View view) {
        hide();
        // The label reads "Select Date" until toDate fills it, so no request is sent before a day
        // is chosen.
        if(!btnToDate.getText().toString().equals("Select Date"))
            getTrackHistory();
    }

    private void getTrackHistory() {
        if (NetworkUtils.isInternetAvailable(getApplicationContext())) {
            // Cancels the next scheduled poll so live updates do not redraw over the history
            // track.
            mHandler.removeCallbacks(mRunnable);
            mMap.clear();
            mProgress.setVisibility(View.VISIBLE);
            // Asks for the whole chosen day: the label text plus " 12:00 AM" up to the same text
            // plus " 11:59 PM", e.g. "MM/dd/yyyy 12:00 AM".
            Api.instance().getTrackingHistory(data.getVehicleOID(), btnToDate.getText().toString() + " 12:00 AM", btnToDate.getText().toString() + " 11:59 PM").enqueue(new Callback<ResponseHistory>() {
                @Override
                public void onResponse(Call<ResponseHistory> call, Response<ResponseHistory> response) {
                    mProgress.setVisibility(View.GONE);
                    // The reply's D field holds the history, which is parsed a second time with
                    // Gson into HistoryData.
                    if (response.isSuccessful() && response.body().getD() != null) {
                        Gson gson = new Gson();
                        mHistoryData = gson.fromJson(response.body().getD(), HistoryData.class);
                        if (mHistoryData != null) {
                            showHistoryData(mHistoryData);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseHistory> call, Throwable t) {
                    // On failure the map stays cleared and polling does not resume until the today
                    // button is tapped.
                    mProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Fills the history card from the summary in getA and the point list in getB, then draws one
     * marker per point and fits the camera to the track. A reply without getB hides the playback
     * button and changes nothing else.
     */
    private void showHistoryData(HistoryData data) {
        if(data.getB() != null) {
            mHistoryTrackingContainer.setVisibility(View.VISIBLE);
            mLiveTrackingContainer.setVisibility(View.GONE);
            // Bottom padding keeps markers and the fitted bounds from sitting under the card; it
            // uses the card's last measured height.
            mMap.setPadding(0, 0, 0, mHistoryTrackingContainer.getHeight());

            System.out.println(data.getA());

            // "00:00:00" hides the run-time row. Each branch sets visibility, so a row hidden for
            // one date shows again for a later date that has a value.
            if (data.getA().getRUN_Time().equals("00:00:00"))
                ((LinearLayout) mTxtHTRunTime.getParent()).setVisibility(View.GONE);
            else {
                ((LinearLayout) mTxtHTRunTime.getParent()).setVisibility(View.VISIBLE);
                mTxtHTRunTime.setText(data.getA().getRUN_Time());
            }

            mTxtHTStartKm.setText(data.getA().getClosingKM());
            mTxtHTStopTime.setText(data.getA().getSTOP_Time());
            mTxtHTIdleTime.setText(data.getA().getIDLE_Time());

            // The chosen day matches today when both print the same under sdf; today shows the
            // running km, a past day shows its closing km.
            if(sdf.format(Calendar.getInstance().getTime()).equals(btnToDate.getText().toString())) {
                mTxtHTCurrentLabel.setText("CURRENT KM:");
                mTxtHTCurrentKm.setText(data.getA().getCurrentKM());
            } else {
                mTxtHTCurrentLabel.setText("CLOSING KM:");
                mTxtHTCurrentKm.setText(data.getA().getClosingKM());
            }

            mTxtHTKMTravelled.setText(data.getA().getDistanceTravelled());

            // Empty defaults keep the checks below working when the list is empty; then every row
            // stays visible with blank text.
            String ignition = "", gsm = "", battery = "", sat = "";

            if(data.getB().size() > 0) {
                // Sensor readings shown for the day come from the first track point only.
                ignition = data.getB().get(0).getIgnition();
                gsm = data.getB().get(0).getGSM();
                battery = data.getB().get(0).getBatteryV();
                sat = data.getB().get(0).getSAT();

                // "0" shows OFF and any other value shows ON.
                ignition = ignition.equals("0") ? "OFF" : "ON";
            }

            mTxtHTIgnition.setText(ignition);
            ((LinearLayout) mTxtHTFuel.getParent()).setVisibility(View.GONE);

            if (sat.equals("-1"))
                ((LinearLayout) mTxtHTSat.getParent()).setVisibility(View.GONE);
            else {
                ((LinearLayout) mTxtHTSat.getParent()).setVisibility(View.VISIBLE);
                mTxtHTSat.setText(sat);
            }

            if (gsm.equals("-1"))
                ((LinearLayout) mTxtHTGsm.getParent()).setVisibility(View.GONE);
            else {
                ((LinearLayout) mTxtHTGsm.getParent()).setVisibility(View.VISIBLE);
                mTxtHTGsm.setText(gsm);
            }

            // "-1 v" in any case hides the battery row; sat and gsm use "-1".
            if (battery.equalsIgnoreCase("-1 v"))
                ((LinearLayout) mTxtHTBatteryV.getParent()).setVisibility(View.GONE);
            else {
                ((LinearLayout) mTxtHTBatteryV.getParent()).setVisibility(View.VISIBLE);
                mTxtHTBatteryV.setText(battery);
            }

            historyTrackingStatus.setText("Start Km: " + data.getA().getClosingKM() + " Km\t\t\t\t Current Km: " + data.getA().getCurrentKM() + " Km \n" + "Distance Travelled: " + data.getA().getDistanceTravelled() + " Km");

            List<LatLng> points = new ArrayList<>();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // A point whose coordinates or speed fail to parse is skipped entirely, so it adds no
            // marker, line vertex or bounds.
            for (int i = 0; i < data.getB().size(); i++) {
                try {
                    LatLng latLng = new LatLng(Double.parseDouble(data.getB().get(i).getLat()), Double.parseDouble(data.getB().get(i).getLong()));
                    // A fresh bitmap per point, since Utils.setMarkerColor receives it for tinting
                    // by that point's speed.
                    Bitmap bitmap = ImageUtils.getBitmap(this, R.drawable.ic_history_marker);
                    int speed = Integer.parseInt(data.getB().get(i).getSpeed());
                    Utils.setMarkerColor(this, bitmap, speed, belowDistance, aboveDistance);

                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .title("Speed: " + data.getB().get(i).getSpeed() + "-- DateTime: " + data.getB().get(i).getDatetime().toLowerCase())
                            .snippet("Address: "));
                    // The first point has no predecessor and keeps rotation 0; each later marker
                    // faces along the leg from the previous point that was kept.
                    if (points.size() > 0) {

                        Location previous = new Location("Previous");
                        previous.setLatitude(points.get(points.size() - 1).latitude);
                        previous.setLongitude(points.get(points.size() - 1).longitude);

                        Location current = new Location("Current");
                        current.setLatitude(latLng.latitude);
                        current.setLongitude(latLng.longitude);
                        // bearingTo gives degrees east of true north in -180..180, which the
                        // marker applies clockwise: a leg heading due east turns the marker 90.
                        marker.setRotation(previous.bearingTo(current));
                    }
                    points.add(latLng);
                    builder.include(latLng);
                    // Only the first point is geocoded now; other markers get an address when
                    // tapped, through onMarkerClick.
                    if (i == 0)
                        getAddress(marker, latLng.latitude, latLng.longitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // LatLngBounds.Builder.build throws when nothing was included, so the camera and line
            // wait for at least one parsed point.
            if (points.size() > 0) {
                LatLngBounds bounds = builder.build();

                // 50 px of padding keeps edge markers inside the view.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

                mMap.addPolyline(new PolylineOptions()
                        .addAll(points)
                        .width(10)
                        .color(getResources().getColor(R.color.colorAccent)));
            }

            // mHistoryData is the same object as the data parameter here, so playback is offered
            // only when the day has points.
            if(mHistoryData.getB().size() > 0)
                mPlayback.setVisibility(View.VISIBLE);
            else
                mPlayback.setVisibility(View.GONE);
        } else {
            mPlayback.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the date panel and returns to live mode from the vehicle's last known values.
     */
    public void today(View view) {
        hide();
        showTodayData();
    }

    /**
     * Opens the picker for the date label and pre-fills today, so tracking works even if no other
     * day is picked.
     */
    public void toDate(View view) {
        mDatePicker.setMaxDate(calendar.getTimeInMillis());
        btnToday.setTextColor(getResources().getColor(R.color.primaryText));
        btnToDate.setTextColor(getResources().getColor(R.color.colorAccent));
        mDatePicker.setVisibility(View.VISIBLE);
        mSelectedView = btnToDate;
        // The default comes from a fresh Calendar, while the picker starts from the date saved at
        // creation.
        btnToDate.setText(sdf.format(Calendar.getInstance().getTime()));
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Sets up the marker listener and info window, then shows today's data.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMarkerClickListener(this);
        // Hides the built-in my-location button.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Marker info windows use the custom title-and-snippet layout defined at the end of this
        // class.
        mMap.setInfoWindowAdapter(new FleetacInfoWindow());
        showTodayData();
    }

    /**
     * Every 10 seconds the application fetch the latest values from the server
     */
    private void getCurrentLocation() {
        // With no network no request is sent and no next poll is posted, so polling stops until
        // this is called again.
        if (NetworkUtils.isInternetAvailable(getApplicationContext())) {
            String userdata = Preference.with(this).getUser();
            if (userdata != null) {
                Gson gson = new Gson();
                ResponseLogin.D user = gson.fromJson(userdata, ResponseLogin.D.class);
                // The stored user is re-read on every poll to send its user and role ids.
                Api.instance().getCurrentLocation(user.getUserId(), user.getRoleId(), data.getOID()).enqueue(new Callback<ResponseLocation>() {
                    @Override
                    public void onResponse(Call<ResponseLocation> call, Response<ResponseLocation> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getD() != null && response.body().getD().size() > 0) {
                                try {
                                    // Only the first returned entry is used.
                                    ResponseLocation.D currentData = response.body().getD().get(0);
                                    LatLng latLng = new LatLng(Double.parseDouble(currentData.getLatitude()), Double.parseDouble(currentData.getLongitude()));
                                    // Copying into data lets showTodayData redraw from the latest
                                    // values and lets getAddress read the fuel level.
                                    data.setIMEINumber(currentData.getIMEINumber());
                                    data.setLatitude(currentData.getLatitude());
                                    data.setLongitude(currentData.getLongitude());
                                    data.setSpeed(currentData.getSpeed());
                                    data.setCourse(currentData.getCourse());
                                    data.setBatteryV(currentData.getBatteryV());
                                    data.setGSM(currentData.getGSM());
                                    data.setIgnition(currentData.getIgnition());
                                    data.setSAT(currentData.getSAT());

                                    // With no car marker the views stay as they are; the next poll
                                    // is still scheduled below.
                                    if(carMarker != null) {
                                        // Rotation runs when latitude or longitude differs
                                        // from the marker's current position. Bearing is
                                        // measured from the old position, so it must run before
                                        // setPosition below.
                                        if (carMarker.getPosition().latitude != latLng.latitude || carMarker.getPosition().longitude != latLng.longitude) {
                                            Location previous = new Location("Previous");
                                            previous.setLatitude(carMarker.getPosition().latitude);
                                            previous.setLongitude(carMarker.getPosition().longitude);

                                            Location current = new Location("Current");
                                            current.setLatitude(latLng.latitude);
                                            current.setLongitude(latLng.longitude);
                                            carMarker.setRotation(previous.bearingTo(current));
                                        }

                                        // Reverse geocoding runs only after a move and only while
                                        // no address is cached, and it must run before setPosition
                                        // below or the move check would always be false.
                                        if ((carMarker.getPosition().latitude != latLng.latitude || carMarker.getPosition().longitude != latLng.longitude) && (data.getAddress() == null || data.getAddress().equals(""))) {
                                            getAddress(carMarker, latLng.latitude, latLng.longitude);
                                        }

                                        int speed = Integer.parseInt(data.getSpeed());
                                        Bitmap bitmap = Utils.getMarker(MapsTrackingActivity.this, speed, belowDistance, aboveDistance);
                                        carMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                        carMarker.setPosition(latLng);
                                        // Polyline.getPoints returns a copy, so the appended list
                                        // has to be set back for the line to grow.
                                        List<LatLng> points = mPolyline.getPoints();
                                        points.add(latLng);
                                        mPolyline.setPoints(points);
                                        mLiveTrackingContainer.setVisibility(View.VISIBLE);
                                        mHistoryTrackingContainer.setVisibility(View.GONE);
                                        // Switching back to the live card also swaps the map
                                        // padding to that card's height.
                                        mMap.setPadding(0, 0, 0, mLiveTrackingContainer.getHeight());
                                        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

                                        mTxtLVID.setText(data.getRegistrationNo() + " " + data.getDriverName());
                                        mTxtLVTS.setText(currentData.getTime_Stamp());
                                        mTxtLVSpeed.setText(data.getSpeed() + " Km/h");
                                        mTxtLVAddress.setText(data.getAddress());

                                        // "0" hides the km row; run hours below use the same rule.
                                        if (currentData.getCurrentKM().equals("0"))
                                            ((LinearLayout) mTxtLVCurrentKm.getParent()).setVisibility(View.GONE);
                                        else {
                                            ((LinearLayout) mTxtLVCurrentKm.getParent()).setVisibility(View.VISIBLE);
                                            mTxtLVCurrentKm.setText(currentData.getCurrentKM() + " Kms");
                                        }

                                        if (currentData.getRUNHRs().equals("0"))
                                            ((LinearLayout) mTxtLVRunHrs.getParent()).setVisibility(View.GONE);
                                        else {
                                            ((LinearLayout) mTxtLVRunHrs.getParent()).setVisibility(View.VISIBLE);
                                            mTxtLVRunHrs.setText(currentData.getRUNHRs() + " Hrs");
                                        }

                                        // "0" shows OFF and any other value shows ON.
                                        mTxtLVIgnition.setText(currentData.getIgnition().equals("0") ? "OFF" : "ON");

                                        if (currentData.getSAT().equals("-1"))
                                            ((LinearLayout) mTxtLVSat.getParent()).setVisibility(View.GONE);
                                        else {
                                            ((LinearLayout) mTxtLVSat.getParent()).setVisibility(View.VISIBLE);
                                            mTxtLVSat.setText(currentData.getSAT());
                                        }

                                        if (currentData.getGSM().equals("-1"))
                                            ((LinearLayout) mTxtLVGsm.getParent()).setVisibility(View.GONE);
                                        else {
                                            ((LinearLayout) mTxtLVGsm.getParent()).setVisibility(View.VISIBLE);
                                            mTxtLVGsm.setText(currentData.getGSM());
                                        }

                                        if (currentData.getBatteryV().equalsIgnoreCase("-1 v"))
                                            ((LinearLayout) mTxtLVBatteryV.getParent()).setVisibility(View.GONE);
                                        else {
                                            ((LinearLayout) mTxtLVBatteryV.getParent()).setVisibility(View.VISIBLE);
                                            mTxtLVBatteryV.setText(currentData.getBatteryV());
                                        }

                                        // A fuel level that is null, "0" or "0.0" hides the fuel
                                        // row.
                                        if (currentData.getFuelLevel() == null || currentData.getFuelLevel().equals("0") || currentData.getFuelLevel().equals("0.0"))
                                            ((LinearLayout) mTxtLVFuel.getParent()).setVisibility(View.GONE);
                                        else {
                                            ((LinearLayout) mTxtLVFuel.getParent()).setVisibility(View.VISIBLE);
                                            mTxtLVFuel.setText(currentData.getFuelLevel());
                                        }
                                    }

                                    // This is the only place a successful poll schedules the next
                                    // one, 10 s later. A failed HTTP status, an empty list or any
                                    // exception above (a bad number, a null field) skips this
                                    // line, and polling stops until getCurrentLocation is called
                                    // again. A reply after onDestroy schedules nothing.
                                    if (!isDestroyed()) mHandler.postDelayed(mRunnable, DURATION);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseLocation> call, Throwable t) {
                        // A network failure still reschedules the poll, so the loop survives
                        // dropped connections, until onDestroy.
                        if (!isDestroyed()) mHandler.postDelayed(mRunnable, DURATION);
                    }
                });
            }
        }
    }

    /**
     * Reverse-geocodes one point through Apig and writes the first result's formatted address to
     * the marker and the matching panel. Only a successful reply with status "OK" and at least one
     * result changes anything; every failure leaves the snippet and panels as they were.
     */
    private void getAddress(Marker marker, double latitude, double longitude) {
        Apig.instance().getAddress(latitude, longitude).enqueue(new Callback<Geocode>() {
            @Override
            public void onResponse(Call<Geocode> call, Response<Geocode> response) {
                if (response.isSuccessful() && response.body().getStatus().equals("OK")) {
                    if (response.body().getResults().size() > 0) {
                        String address = response.body().getResults().get(0).getFormatted_address();
                        // Any marker other than carMarker is a history point, so its address goes
                        // to the history card; the live marker's address is cached in data and
                        // shown on the live card.
                        if (!marker.equals(carMarker)) {
                            marker.setSnippet("Address: " + address);
                            mTxtHTAddress.setText(address);
                        }
                        else {
                            // As when the marker was first drawn, a fuel level takes the snippet's
                            // place, now with the timestamp; the address is shown only when there
                            // is no fuel value.
                            marker.setSnippet(data.getFuelLevel() != null && !data.getFuelLevel().equals("null") ? "FuelLevel: " + data.getFuelLevel() + "\nDateTime: " + data.getDateTime() + "\n" : "Address: " + address);
                            data.setAddress(address);
                            mTxtLVAddress.setText(address);
                        }

                        // Info windows are drawn once as an image, so an open window is shown
                        // again to show the new snippet.
                        if(marker.isInfoWindowShown())
                            marker.showInfoWindow();
                    }
                }
            }

            @Override
            public void onFailure(Call<Geocode> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the scheduled poll; replies still in flight check isDestroyed before posting
        // another.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only history markers are geocoded on tap; the live marker's address comes from the
        // polling path.
        if(!marker.equals(carMarker)) {
            try {
                getAddress(marker, marker.getPosition().latitude, marker.getPosition().longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false leaves the click to the map, which centres the marker and opens its info
        // window.
        return false;
    }

    /**
     * Opens the playback screen with the last history reply under "history"; the button is shown
     * only after a reply with points.
     */
    public void showPlayback(View view) {
        Intent intent = new Intent(this, PlayBackMapsActivity.class);
        intent.putExtra("history", mHistoryData);
        startActivity(intent);
    }

    /**
     * One layout holding the marker's title and snippet, used for every marker's info window.
     */
    public class FleetacInfoWindow implements GoogleMap.InfoWindowAdapter {

        /**
         * Inflated once when the adapter is built in onMapReady and reused for each marker,
         * refilled on every call.
         */
        private final View mView = getLayoutInflater().inflate(R.layout.info_window, null);

        FleetacInfoWindow() {
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame and asks getInfoContents for the
            // inner content.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            TextView tvTitle = mView.findViewById(R.id.infoTitle);
            // Titles are shown in upper case.
            tvTitle.setText(marker.getTitle().toUpperCase());
            TextView tvSnippet = mView.findViewById(R.id.infoAddress);
            tvSnippet.setText(marker.getSnippet());
            return mView;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaves without a transition animation.
        overridePendingTransition(0, 0);
    }

}
