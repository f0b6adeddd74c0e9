/*
 * Plays back a tracking history in PlayBackMapsActivity and checks the speed-coloured route,
 * marker movement, pause and resume, the seek bar, and the end of the route. setUp fetches history
 * for "503" through the API and passes the parsed HistoryData as the "history" extra. It also
 * pauses the Choreographer, so frame callbacks follow the idled clock. Private activity fields
 * (position, mMap, animator) are read by reflection through TrackingTest.field. until(p) idles in
 * 10 ms steps until position equals p. The play button's tag and icon together encode the state.
 */
package com.zalleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.zalleza.Api.Api;
import com.zalleza.Api.Model.HistoryData;
import com.zalleza.Ui.PlayBackMapsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private PlayBackMapsActivity a;
    /**
     * The playback button. Its tag and drawable are the state the playing helper checks.
     */
    private ImageButton b;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.login("ravi", "ravi123");
        ShadowChoreographer.setPaused(true);
        String d = Api.instance().getTrackingHistory("503", "12/01/2026 12:00 AM", "12/01/2026 11:59 PM").execute().body().getD();
        a = Robolectric.buildActivity(PlayBackMapsActivity.class,
                new Intent().putExtra("history", new Gson().fromJson(d, HistoryData.class))).setup().get();
        b = a.findViewById(R.id.playback_button);
    }

    private Object get(String f) throws Exception {
        return TrackingTest.field(a, f);
    }

    private int pos() throws Exception {
        return (int) get("position");
    }

    private void until(int p) throws Exception {
        for (int i = 0; pos() != p; i++) {
            // Caps the wait at 1000 steps of 10 ms, so a playback that never reaches p fails
            // instead of looping.
            assertTrue(i < 1000);
            Host.idleFor(10);
        }
    }

    private static void run(int ms) {
        // Idles in 10 ms steps, rounding up; run(700) takes 70 steps.
        for (int i = 0; i < ms; i += 10) Host.idleFor(10);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void playing(boolean on) {
        // The tag is "0" with the pause icon while playing and "1" with the play icon while
        // paused.
        assertEquals(on ? "0" : "1", b.getTag());
        assertEquals(on ? R.drawable.ic_pause : R.drawable.ic_play, shadowOf(b.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playbackMovesMarkerInSpeedColours() throws Exception {
        GoogleMap m = (GoogleMap) get("mMap");
        int[] c = {R.color.speed_idle, R.color.speed_below, R.color.speed_in, R.color.speed_above,
                R.color.speed_idle, R.color.speed_stopped, R.color.speed_below, R.color.speed_in};
        // Points per polyline; the first segment has a single point.
        int[] n = {1, 3, 2, 2, 2, 3, 2, 2};
        List<Polyline> ls = m.getPolylines();
        assertEquals(8, ls.size());
        for (int i = 0; i < 8; i++) {
            assertEquals(TrackingTest.color(c[i]), ls.get(i).getColor());
            assertEquals(n[i], ls.get(i).getPoints().size());
        }
        Marker k = m.getMarkers().get(0);
        // The progress label follows (position + 1) × 10 in these checks: position 0 shows 10%,
        // and position 4 shows 50%.
        assertEquals("10%", text(R.id.playback_progress_text));
        assertEquals("0 km/h", text(R.id.playback_speed));
        until(4);
        assertEquals(13.0652, k.getPosition().latitude, 1e-6);
        assertEquals(80.2702, k.getPosition().longitude, 1e-6);
        assertEquals("50%", text(R.id.playback_progress_text));
        assertEquals(4, ((SeekBar) a.findViewById(R.id.playback_progress)).getProgress());
        assertEquals("85 km/h", text(R.id.playback_speed));
        assertEquals(TrackingTest.color(R.color.speed_above), ((TextView) a.findViewById(R.id.playback_speed)).getCurrentTextColor());
        assertEquals("15244.1 Km", text(R.id.playback_kilometer));
        playing(true);
        b.performClick();
        playing(false);
        // While paused, the step already in flight still completes (position 4 to 5). The label is
        // not updated until playback resumes, when it reads 60%.
        run(3000);
        assertEquals(5, pos());
        assertEquals("50%", text(R.id.playback_progress_text));
        b.performClick();
        playing(true);
        assertEquals("60%", text(R.id.playback_progress_text));
        b.performClick();
        // A quick pause and resume must not lose time; 700 ms later the marker is at step 6 and
        // rotated about 115.9 degrees, within 1.
        b.performClick();
        run(700);
        assertEquals(6, pos());
        assertEquals(115.9, k.getRotation(), 1);
        // The map-type button is child 1 of the map's parent, next to the map view.
        Button t = (Button) ((ViewGroup) a.findViewById(R.id.map).getParent()).getChildAt(1);
        t.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, m.getMapType());
        assertEquals("normal", t.getText().toString());
    }

    @Test
    public void stepTimingSeekBarAndEnd() throws Exception {
        long[] t = {120, 240, 840, 1000};
        for (int i = 1; i <= 4; i++) {
            until(i);
            // The animator's duration differs per step: 120, 240, 840 and 1000 ms for steps 1 to
            // 4.
            assertEquals(t[i - 1], ((ValueAnimator) get("animator")).getDuration());
        }
        SeekBar s = a.findViewById(R.id.playback_progress);
        SeekBar.OnSeekBarChangeListener l = shadowOf(s).getOnSeekBarChangeListener();
        // Touching the seek bar pauses playback; during 1200 ms the step in flight still finishes
        // at 5.
        l.onStartTrackingTouch(s);
        playing(false);
        run(1200);
        // A progress change with fromUser false is ignored, so the position stays 5.
        l.onProgressChanged(s, 2, false);
        assertEquals(5, pos());
        // A user change jumps straight to step 7 and updates the label to 80%.
        l.onProgressChanged(s, 7, true);
        assertEquals(7, pos());
        assertEquals("80%", text(R.id.playback_progress_text));
        // Releasing the bar resumes playback and shows the speed and time of the new step.
        l.onStopTrackingTouch(s);
        playing(true);
        assertEquals("0 km/h", text(R.id.playback_speed));
        assertEquals("2026-12-01 12:00:00 PM", text(R.id.playback_date_time));
        // Reaching the end resets position to 0 but shows 100% and leaves playback paused.
        run(5000);
        assertEquals(0, pos());
        assertEquals("100%", text(R.id.playback_progress_text));
        playing(false);
        l.onStartTrackingTouch(s);
        // Seeking to the maximum shows 100% and the last point's timestamp.
        l.onProgressChanged(s, s.getMax(), true);
        l.onStopTrackingTouch(s);
        assertEquals("100%", text(R.id.playback_progress_text));
        assertEquals("2026-12-01 12:20:00 PM", text(R.id.playback_date_time));
    }
}
