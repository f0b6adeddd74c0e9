/*
 * Replays a recorded trip on a map: the history passed in the intent is drawn as polylines
 * coloured by speed, and then a marker steps from point to point. Playback is a chain:
 * playback(position) shows one entry's readouts and starts a marker animation, and that
 * animation's end handler advances the shared position field and calls playback again, until the
 * last entry is reached. The canAnimate flag and the seek bar both control this chain. A pause or
 * a drag clears the flag, and resuming cancels the running step before restarting from position.
 * Nothing is drawn until the map is ready, so onMapReady starts the first step.
 */
package com.zalleza.Ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.Property;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalleza.Api.Model.B;
import com.zalleza.Api.Model.HistoryData;
import com.zalleza.Api.Model.ResponseLogin;
import com.zalleza.R;
import com.zalleza.Utils.LatLngInterpolator;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PlayBackMapsActivity extends BaseActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private Marker mMarker;
    private HistoryData mHistoryData;
    /**
     * Holds the animator for the step in flight. Each step replaces it, and pause, resume and
     * destroy use it to drop the current step.
     */
    private ObjectAnimator animator;
    /**
     * Index of the entry being shown. The seek bar, the end handler and startAnimation all write
     * it, so whichever writes last decides where the next step starts.
     */
    int position = 0;
    private SeekBar mProgress;
    private ResponseLogin.D currentUser;
    private TextView mSpeed;
    private TextView mKilometer;
    private TextView mDateTimeText;
    private TextView mProgressText;
    private long mCurrentPlayTime;
    private long previoustime;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
    /**
     * playback checks this flag first. While it is false no new step starts, so the chain ends
     * once the current animation finishes.
     */
    private boolean canAnimate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back_maps);
        // The "history" extra must be present and its list must not be empty, because the seek
        // bar's maximum and the first playback step both read from it.
        mHistoryData = (HistoryData) getIntent().getExtras().get("history");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // mMap stays null until onMapReady arrives; that callback then draws the route and starts
        // playback.
        mapFragment.getMapAsync(this);

        // binding to view
        mProgressText = findViewById(R.id.playback_progress_text);
        mProgress = findViewById(R.id.playback_progress);
        mDateTimeText = findViewById(R.id.playback_date_time);
        mKilometer = findViewById(R.id.playback_kilometer);
        mSpeed = findViewById(R.id.playback_speed);
        // The bar's progress is the point index, so dragging picks which point playback resumes
        // from; its far end is the last point.
        mProgress.setMax(mHistoryData.getB().size() - 1);
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    System.out.println("Progress: " + progress);
                    position = progress;
                    // With 10 entries and progress 4, this gives (4 + 1) * 100 / 10 = 50.
                    int percentage = (((position + 1) * 100) / mHistoryData.getB().size());
                    // Only the text and the bar move here. The marker stays where it is until the
                    // drag ends and startAnimation replays from the new position.
                    setPercentage(percentage, position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The flag is cleared first, so the step that is still animating ends without
                // starting another.
                canAnimate = false;
                stopAnimation(findViewById(R.id.playback_button));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                canAnimate = true;
                startAnimation(findViewById(R.id.playback_button));
            }
        });

        // The colour thresholds come from this stored user. setLatLngBounds and playback parse its
        // below and above speed values, so a missing user leaves currentUser null for both.
        String userdata = Preference.with(this).getUser();
        if (userdata != null) {
            Gson gson = new Gson();
            currentUser = gson.fromJson(userdata, ResponseLogin.D.class);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setLatLngBounds();
        playback(position);
    }

    /**
     * Adds every entry to the camera bounds and splits the route into single-colour polylines.
     * Whenever the speed colour changes, the current line is drawn and a new one starts at the
     * previous point, so the segments join without a gap. For example, colours A, A, B give an A
     * line over points 0 to 1 and a B line over points 1 to 2.
     */
    private void setLatLngBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        ArrayList<LatLng> points = new ArrayList<>();
        PolylineOptions polyline = new PolylineOptions().width(10);
        int previousColor = 0;
        for (int i = 0; i < mHistoryData.getB().size(); i++) {
            B b = mHistoryData.getB().get(i);
            points.add(new LatLng(Double.parseDouble(b.getLat()), Double.parseDouble(b.getLong())));
            builder.include(points.get(i));
            int currentColor = Utils.getSpeedColor(this, b.getSpeed(),
                    Integer.parseInt(currentUser.getBelowSpeed()), Integer.parseInt(currentUser.getAboveSpeed()));
            // A value of 0 means no colour has been picked yet, so this branch only starts the
            // first line.
            if (previousColor == 0) {
                polyline.color(currentColor);
                polyline.add(points.get(i));
                previousColor = currentColor;
            } else {
                if (previousColor == currentColor) {
                    polyline.add(points.get(i));
                } else {
                    mMap.addPolyline(polyline);
                    polyline = new PolylineOptions().width(10).color(currentColor);
                    if (i - 1 > -1) {
                        polyline.add(points.get(i - 1));
                    }
                    polyline.add(points.get(i));
                    previousColor = currentColor;
                }
            }
        }
        // Fits the camera to all entries with 50 pixels of padding. This runs from onMapReady,
        // once the map view exists.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        // A line is only drawn when a colour change closes it, so the final open line is added
        // here after the loop.
        mMap.addPolyline(polyline);
    }

    /**
     * Shows one entry: its readouts, marker icon and progress. It then starts a timed marker move
     * whose end triggers the next entry. Nothing runs while canAnimate is false.
     */
    private void playback(final int position) {
        if (canAnimate) {
            final B b = mHistoryData.getB().get(position);

        mKilometer.setText(b.getOdometer() + " Km");
        // A speed of "-1" is displayed as 0. The colour and the marker icon still receive the raw
        // value.
        mSpeed.setText((b.getSpeed().equals("-1") ? "0" : b.getSpeed()) + " km/h");
        mSpeed.setTextColor(Utils.getSpeedColor(this,
                b.getSpeed(), Integer.parseInt(currentUser.getBelowSpeed()),
                Integer.parseInt(currentUser.getAboveSpeed())));
        LatLng latLng = new LatLng(Double.parseDouble(b.getLat()), Double.parseDouble(b.getLong()));
        Bitmap bitmap = Utils.getMarker(this, Integer.parseInt(b.getSpeed()),
                Integer.parseInt(currentUser.getBelowSpeed()),
                Integer.parseInt(currentUser.getAboveSpeed()));

        // The marker is created on the first step only and reused afterwards. At position 0 it
        // jumps straight to the start instead of gliding back from the last point.
        if (mMarker == null) {
            mMarker = mMap.addMarker(
                    new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .position(latLng)
            );
            mMarker.setAnchor(.5f, .5f);
        } else if (position == 0) {
            mMarker.setPosition(latLng);
        }

        mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));

        // The camera pans only when the point is off screen, and it keeps the current zoom.
        if (!(mMap.getProjection().getVisibleRegion().latLngBounds.contains(latLng))) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mMap.getCameraPosition().zoom));
        }
        // The step length comes from the gap between neighbouring datetime values divided by 500,
        // clamped to 100 to 1000 ms. For example, a gap of 60000 gives 120 ms. The first entry,
        // and any zero or negative gap, use 100.
        long time = 100;

        if (position != 0) {
            long currenttime = Long.parseLong(b.getDatetime());
            long previoustime = Long.parseLong(mHistoryData.getB().get(position - 1).getDatetime());
            time = (currenttime - previoustime) / 500;
        }

        time = (time <= 0) ? 100 : time;
        time = (time > 1000) ? 1000 : time;

        System.out.println("Time: " + time);

        int total = mHistoryData.getB().size();
        // For the third of 4 entries this gives (2 + 1) * 100 / 4 = 75.
        int percentage = (((position+1) * 100 / total));
        setPercentage(percentage, position);
        System.out.println("n: " + position + ", total: " + total +" percentage: " + percentage);

        // set time
        mDateTimeText.setText(b.getTS());
        // The marker moves from wherever it is now. After a seek, that can be far from the
        // previous entry.
        animateMarkerToICS(mMarker, latLng, new LatLngInterpolator.Linear(), time);
        }
    }

    private String formatDateTime(String datetime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd h:mm:ss a");
        try {
            return formatter.format(simpleDateFormat.parse(datetime).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void setPercentage(int percentage, int position) {
        mProgressText.setText(percentage + "%");
        mProgress.setProgress(position);
    }
    /**
     * Moves the marker to finalPosition over time ms while turning it by the shorter arc toward
     * the bearing from its current spot to the target. The ObjectAnimator drives the marker's
     * "position" property through the interpolator. On each frame, the update listener also sets
     * the position and rotation from the animated fraction.
     */
    private void animateMarkerToICS(Marker marker, LatLng finalPosition, final LatLngInterpolator latLngInterpolator, final long time) {
        final LatLng startPosition = marker.getPosition();
        final float startRotation = marker.getRotation();


        Location prev = new Location("prev");
        prev.setLatitude(marker.getPosition().latitude);
        prev.setLongitude(marker.getPosition().longitude);

        Location cur = new Location("current");
        cur.setLatitude(finalPosition.latitude);
        cur.setLongitude(finalPosition.longitude);


        // This is the smallest angle between the current heading and the bearing, from 0 to 180.
        // For example, a rotation of 350 and a bearing of 10 give 180 - |340 - 180| = 20.
        float diff = (180.0f - Math.abs(Math.abs(startRotation - prev.bearingTo(cur)) - 180.0f));
        // In that example the result is 1, so over the step the rotation rises from 350 by up to
        // 20.
        float right = WhichWayToTurn(startRotation, prev.bearingTo(cur)); // 1: right, -1: left, 0: no turn


        final TypeEvaluator<LatLng> typeEvaluator = (fraction, startValue, endValue) -> latLngInterpolator.interpolate(fraction, startValue, endValue);
        final Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);
                animator.setDuration(time);

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When a step ends, this advances the shared position and calls playback,
                        // which starts the next animator. After the last entry it resets position
                        // to 0, clears the flag and shows the play icon.
                        if (position < mHistoryData.getB().size() - 1) {
                            position++;
                            playback(position);
                        } else {
                            position = 0;
                            canAnimate = false;
                            stopAnimation(findViewById(R.id.playback_button));
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                });
                // Any exception thrown during a frame update is caught and dropped, so the
                // animation keeps running to its end.
                animator.addUpdateListener(valueAnimator -> {

                    try {
                        float fraction = valueAnimator.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(fraction, startPosition, finalPosition);

                        float rotation = (fraction * right * diff) + startRotation;

                        marker.setRotation(rotation);
                        marker.setPosition(newPosition);
                    } catch (Exception ex) {
                    }
                });
                animator.start();
    }

    /**
     * Returns 0 for equal headings, -1 when the target lies 0..180 degrees to the left, otherwise
     * 1. For example, 10 to 350 and 30 to 10 give -1, 350 to 10 gives 1.
     */
    private float WhichWayToTurn(float currentDirection, float targetDirection) {
        float diff = targetDirection - currentDirection;
        if (Math.abs(diff) == 0.0) {
            return 0;
        }

        // A difference above 180 counts as going round the other way, which makes it a left turn.
        if (diff > 180.0f || (diff < 0 && diff >= -180.0f)) {
            return -1.0f;
        }

        return 1.0f;
    }
    /**
     * Method is use to change map type
     */
    public void changeMapType(View v) {
        // The button's own label decides the action. "normal" switches the map to the normal type
        // and relabels the button "satellite"; any other label does the reverse. Taps before the
        // map is ready do nothing.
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

    public void playPlayback(View view) {
        // A tag of "0" means playing (set in startAnimation) and "1" means paused. Until the first
        // step has started, the animator is null and taps are ignored.
        if (animator != null) {
            if (view.getTag().equals("0")) {
                canAnimate = false;
                stopAnimation(view);
            } else {
                canAnimate = true;
                startAnimation(view);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The running step is dropped without its end handler, so no chain outlives the screen.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    private void stopAnimation(View view) {
        // The tag records the paused state for playPlayback. The running step is not cancelled
        // here; every caller has already cleared canAnimate, so that step ends without starting
        // another.
        view.setTag("1");
        ((ImageButton)view).setImageResource(R.drawable.ic_play);
    }

    private void startAnimation(View view) {
        // A step still running from before a pause or a drag is dropped without its end handler,
        // so only the chain started here goes on.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        // Resumes from whatever position the seek bar or the end handler left.
        playback(position);
        view.setTag("0");
        ((ImageButton)view).setImageResource(R.drawable.ic_pause);
    }
}
