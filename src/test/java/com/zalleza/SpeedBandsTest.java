/*
 * Drives MainActivity and DevicesActivity under Robolectric with an admin session and checks the
 * speed bands. It covers each band's count and share, that tapping a band starts DevicesActivity
 * with that band's devices in the "devices" extra, that a swipe refresh re-sorts devices at the
 * band edges, that the Firebase "status" value toggles the overlay, and the colour chosen for each
 * speed. open() fills the shared fields a and c, which text() and tap() then read, so each test
 * that uses them calls it first.
 */
package com.zalleza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.zalleza.Api.Api;
import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.Ui.*;
import com.zalleza.Utils.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpeedBandsTest {
    private MainActivity a;
    private ActivityController<MainActivity> c;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.login("admin", "admin123");
    }

    private void open() throws Exception {
        // setup() takes the activity through create, start, resume and visible; the wait covers
        // band counts that are filled in only after setup returns.
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        Host.waitFor(() -> text(R.id.below_devices).length() > 0);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The click goes two parents up from the count's TextView, to the view the test expects to
     * carry the band's click handler; the result is the intent the activity started, or null when
     * it started none.
     */
    private Intent tap(int id) {
        ((View) a.findViewById(id).getParent().getParent()).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Joins the OIDs in list order, so "1001 1002 1006" also checks the order of the list.
     */
    private String oids(Intent i) {
        String s = "";
        for (ResponseUserList.D d : (ArrayList<ResponseUserList.D>) i.getSerializableExtra("devices")) s += " " + d.getOID();
        return s.trim();
    }

    @Test
    public void bandsShowCountsAndSharesAndOpenTheirDevices() throws Exception {
        open();
        assertEquals(View.GONE, a.findViewById(R.id.status).getVisibility());
        // Six devices split 1, 1, 2, 1 and 1 across inactive, below, range, above and blocked;
        // even a count of one reads "Devices.".
        for (int id : new int[]{R.id.inactive_devices, R.id.below_devices, R.id.range_devices, R.id.above_devices, R.id.blocked_devices})
            assertEquals(id == R.id.range_devices ? "2 Devices." : "1 Devices.", text(id));
        // One device above out of six gives 1/6 = 16.67%, shown with two decimals.
        assertEquals("16.67% out of 6 devices.", text(R.id.above_percentage));
        Intent i = tap(R.id.below_devices);
        assertEquals(DevicesActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1003", oids(i));
    }

    @Test
    public void bandEdgesAfterSwipeRefresh() throws Exception {
        open();
        String[] sp = {"1", "40", "41", "79", "81", "39"};
        // Devices 1001 to 1006 get speeds 1, 40, 41, 79, 81 and 39; with limits 40 and 80, the
        // speeds 1, 40 and 39 fall below, 41 and 79 in range, and 81 above, so no device stays
        // inactive.
        for (int i = 0; i < 6; i++) Host.service.setLocation("100" + (i + 1), "13.05", "80.27", sp[i]);
        SwipeRefreshLayout r = a.findViewById(R.id.refreshLayout);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener is
        // read and called as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(r, "mListener").onRefresh();
        // Inactive read 1 before the refresh, so a leading 0 marks the reloaded counts.
        Host.waitFor(() -> text(R.id.inactive_devices).startsWith("0"));
        assertFalse(r.isRefreshing());
        assertEquals("3 Devices.", text(R.id.below_devices));
        // 3 of 6 is 50%, shown without decimals, unlike 16.67% above.
        assertEquals("50% out of 6 devices.", text(R.id.below_percentage));
        assertEquals("0% out of 6 devices.", text(R.id.inactive_percentage));
        assertEquals("1001 1002 1006", oids(tap(R.id.below_devices)));
        assertEquals("1003 1004", oids(tap(R.id.range_devices)));
        assertEquals("1005", oids(tap(R.id.above_devices)));
        // An empty band starts no activity.
        assertNull(tap(R.id.inactive_devices));
    }

    @Test
    public void statusOffShowsOverlayAndLogoutLeaves() throws Exception {
        open();
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        // A null status counts as off and shows the overlay, as false does; only true hides it.
        db.getReference("status").setValue(null);
        Host.idleFor(10);
        assertEquals(View.VISIBLE, a.findViewById(R.id.status).getVisibility());
        db.getReference("status").setValue(true);
        Host.idleFor(10);
        assertEquals(View.GONE, a.findViewById(R.id.status).getVisibility());
        db.getReference("status").setValue(false);
        Host.idleFor(10);
        assertEquals(View.VISIBLE, a.findViewById(R.id.status).getVisibility());
        shadowOf(a).clickMenuItem(R.id.logout);
        assertFalse(Preference.with(a).isUserLoggedIn());
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // After destroy the activity must stop following the Firebase baseUrl value, or the port-1
        // loopback address written next would replace Config.BASE_URL.
        String url = Config.BASE_URL;
        c.destroy();
        db.getReference("baseUrl").setValue("http://127.0.0.1:1/");
        Host.idleFor(10);
        assertEquals(url, Config.BASE_URL);
    }

    @Test
    public void deviceListOpensTrackingAndGoesBack() throws Exception {
        DevicesActivity d = Robolectric.buildActivity(DevicesActivity.class, new Intent().putExtra("devices",
                Api.instance().getTrackList("2", "2").execute().body().getD())).setup().get();
        RecyclerView l = d.findViewById(R.id.trackList);
        assertEquals(4, l.getAdapter().getItemCount());
        // Child 2 is the third of the four rows; the test expects it to show that device's
        // registration.
        assertEquals("TN 10 GH 4404", ((TextView) l.getChildAt(2).findViewById(R.id.row_track_registration)).getText().toString());
        l.getChildAt(2).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(MapsTrackingActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row's device, 1004, travels in the "data" extra.
        assertEquals("1004", ((ResponseUserList.D) next.getSerializableExtra("data")).getOID());
        shadowOf(d).clickMenuItem(android.R.id.home);
        assertTrue(d.isFinishing());
    }

    @Test
    public void speedColorEdges() {
        Context c = RuntimeEnvironment.getApplication();
        String[] sp = "-1 0 1 40 41 80 81".split(" ");
        int[] co = {R.color.speed_stopped, R.color.speed_idle, R.color.speed_below, R.color.speed_below,
                R.color.speed_in, R.color.speed_in, R.color.speed_above};
        // With limits 40 and 80, -1 gets the stopped colour and 0 the idle colour; 40 is still
        // below and 80 still in range, so each limit belongs to the band beneath it. The speed
        // string is the failure message.
        for (int i = 0; i < 7; i++) assertEquals(sp[i], ContextCompat.getColor(c, co[i]), Utils.getSpeedColor(c, sp[i], 40, 80));
    }
}
