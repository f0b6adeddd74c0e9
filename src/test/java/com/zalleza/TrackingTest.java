/*
 * Checks MapsTrackingActivity against the GoogleMap it keeps in its private mMap. The live tests
 * cover polling that moves the car marker, redraws the path and moves the camera, the map-type
 * button, and polling ending after destroy. The history tests cover the mode chosen through a date
 * picker, with its card of readings. open() and track() bring the shared activity into the state
 * each test needs.
 */
package com.zalleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalleza.Api.Api;
import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.Ui.MapsTrackingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private MapsTrackingActivity a;
    private ActivityController<MapsTrackingActivity> c;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.login("ravi", "ravi123");
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, and
     * setAccessible opens private fields; an unknown name throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * mMap arrives through SupportMapFragment.getMapAsync, whose callback is posted to the main
     * looper, so it is read only after open() has waited.
     */
    private GoogleMap map() throws Exception {
        return (GoogleMap) field(a, "mMap");
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Readings are hidden through their parent row, so the parent's visibility is what the card
     * shows.
     */
    private int shown(int id) {
        return ((View) a.findViewById(id).getParent()).getVisibility();
    }

    private void open(String oid) throws Exception {
        // The last device with a matching OID is used; with none, the "data" extra is null.
        ResponseUserList.D d = null;
        for (ResponseUserList.D v : Api.instance().getTrackList("2", "2").execute().body().getD())
            if (v.getOID().equals(oid)) d = v;
        c = Robolectric.buildActivity(MapsTrackingActivity.class, new Intent().putExtra("data", d)).setup();
        a = c.get();
        // Both the address and the speed fill in after setup, so open waits for each.
        Host.waitFor(() -> !text(R.id.live_tracking_address).isEmpty() && !text(R.id.live_tracking_speed).isEmpty());
    }

    private void track(String date) throws Exception {
        a.findViewById(R.id.history).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.historyContainer).getVisibility());
        a.findViewById(R.id.toDate).performClick();
        // Dates are month/day/year: "12/01/2026" gives updateDate(2026, 11, 1), since DatePicker
        // months start at 0.
        String[] p = date.split("/");
        ((DatePicker) a.findViewById(R.id.datePicker)).updateDate(Integer.parseInt(p[2]), Integer.parseInt(p[0]) - 1, Integer.parseInt(p[1]));
        assertEquals(date, text(R.id.toDate));
        ((ViewGroup) a.findViewById(R.id.toDate).getParent()).getChildAt(2).performClick();
        // The third child beside toDate confirmed the date; the panel must close and the progress
        // view hide before the map is read.
        assertEquals(View.GONE, a.findViewById(R.id.historyContainer).getVisibility());
        Host.waitFor(() -> a.findViewById(R.id.progressView).getVisibility() == View.GONE);
    }

    @Test
    public void liveTrackingPollsAndRedraws() throws Exception {
        open("1003");
        // In live mode the only marker is the car; this object is kept to follow later moves.
        Marker car = map().getMarkers().get(0);
        assertEquals(new LatLng(13.0532, 80.2718), car.getPosition());
        assertEquals("Pycrofts Road, Royapettah, Chennai 600014", text(R.id.live_tracking_address));
        assertEquals("TN 07 EF 3303 Karthik", text(R.id.live_tracking_id));
        assertEquals("32 Km/h", text(R.id.live_tracking_speed));
        assertEquals("41.5", text(R.id.live_tracking_fuel));
        Host.service.setLocation("1003", "13.0574", "80.2818", "96");
        Host.idleFor(10000);
        LatLng to = new LatLng(13.0574, 80.2818);
        // LatLng equality compares doubles exactly, so the marker must hold exactly the values the
        // reported strings parse to.
        Host.waitFor(() -> to.equals(car.getPosition()));
        assertEquals(3, map().getPolylines().get(0).getPoints().size());
        assertEquals(to, map().getCameraPosition().target);
        assertEquals("96 Km/h", text(R.id.live_tracking_speed));
        View b = ((ViewGroup) a.findViewById(R.id.history).getParent()).getChildAt(1);
        b.performClick();
        // One click switches to hybrid and relabels the button "normal".
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map().getMapType());
        assertEquals("normal", ((TextView) b).getText().toString());
        LatLng last = new LatLng(13.0600, 80.2850);
        Host.service.setLocation("1003", "13.0600", "80.2850", "40");
        Host.idleFor(10000);
        c.destroy();
        // The location set before destroy had its ten seconds of looper time, so the marker still
        // reaches it.
        Host.waitFor(() -> last.equals(car.getPosition()));
        Host.service.setLocation("1003", "13.0650", "80.2900", "40");
        // Thirty seconds of looper time, with short real sleeps for background threads, must leave
        // the car where it was: polling ends with the activity.
        for (int i = 0; i < 30; i++) {
            Host.idleFor(1000);
            Thread.sleep(20);
        }
        assertEquals(last, car.getPosition());
    }

    @Test
    public void historyOfADayThenBackToToday() throws Exception {
        open("1003");
        track("12/01/2026");
        List<Marker> ms = map().getMarkers();
        // For 1003 on this day there are ten history points, each a marker, all joined into one
        // path.
        assertEquals(10, ms.size());
        assertEquals(new LatLng(13.0732, 80.2609), ms.get(0).getPosition());
        assertEquals(10, map().getPolylines().get(0).getPoints().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.history_tracking_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.live_tracking_container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.playback).getVisibility());
        Host.waitFor(() -> !text(R.id.history_tracking_address).isEmpty());
        assertEquals("Egmore Railway Station, Gandhi Irwin Road, Egmore, Chennai 600008", text(R.id.history_tracking_address));
        // One string checks eleven card fields at once, in the order they are joined below.
        assertEquals("15230.0 15230.0 22.6 00:59:00 03:05:00 00:16:00 ON 9 24 12.6 V CLOSING KM:",
                text(R.id.history_tracking_start_km) + " " + text(R.id.history_tracking_current_km) + " "
                        + text(R.id.history_tracking_distance_travelled) + " " + text(R.id.history_tracking_run_time) + " "
                        + text(R.id.history_tracking_stop_time) + " " + text(R.id.history_tracking_idle_time) + " "
                        + text(R.id.history_tracking_ignition) + " " + text(R.id.history_tracking_sat) + " "
                        + text(R.id.history_tracking_gsm) + " " + text(R.id.history_tracking_battery) + " "
                        + text(R.id.history_tracking_label_current_km));
        // onMarkerClick returns false, which in the Maps API keeps the default marker handling;
        // the fourth point's address then shows in the card and, prefixed "Address: ", in its
        // snippet.
        assertFalse(a.onMarkerClick(ms.get(3)));
        Host.waitFor(() -> text(R.id.history_tracking_address).startsWith("Chint"));
        assertEquals("Address: Chintadripet, Chennai 600002", ms.get(3).getSnippet());
        // Today leaves history: one marker again at the live position, and no playback.
        a.findViewById(R.id.today).performClick();
        Host.waitFor(() -> a.findViewById(R.id.live_tracking_container).getVisibility() == View.VISIBLE);
        assertEquals(1, map().getMarkers().size());
        assertEquals(new LatLng(13.0532, 80.2718), map().getMarkers().get(0).getPosition());
        assertEquals(View.GONE, a.findViewById(R.id.playback).getVisibility());
    }

    @Test
    public void historyCardHidesMissingReadingsAndEmptyRunTime() throws Exception {
        open("1004");
        // Fuel shows in live mode for 1004 and must stay visible while the history card hides the
        // readings its day lacks.
        assertEquals(View.VISIBLE, shown(R.id.live_tracking_fuel));
        track("12/01/2026");
        assertEquals(8, map().getMarkers().size());
        assertEquals("00:33:00", text(R.id.history_tracking_run_time));
        for (int id : new int[]{R.id.history_tracking_sat, R.id.history_tracking_gsm, R.id.history_tracking_battery, R.id.history_tracking_fuel})
            assertEquals(View.GONE, shown(id));
        assertEquals(View.VISIBLE, shown(R.id.history_tracking_run_time));
        assertEquals(View.VISIBLE, shown(R.id.live_tracking_fuel));
        // A day with no points clears the markers and hides run time and playback, yet brings sat,
        // gsm and battery back, so each search resets the card rather than keeping the last day's
        // hiding.
        track("11/30/2026");
        assertEquals(0, map().getMarkers().size());
        assertEquals(View.GONE, shown(R.id.history_tracking_run_time));
        assertEquals(View.GONE, a.findViewById(R.id.playback).getVisibility());
        for (int id : new int[]{R.id.history_tracking_sat, R.id.history_tracking_gsm, R.id.history_tracking_battery})
            assertEquals(View.VISIBLE, shown(id));
        // A day with points shows run time again.
        track("12/01/2026");
        assertEquals(View.VISIBLE, shown(R.id.history_tracking_run_time));
    }
}
