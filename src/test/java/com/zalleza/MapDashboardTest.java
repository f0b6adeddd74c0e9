/*
 * Exercises the dashboard map screen after an admin login: vehicle markers, the user picker popup,
 * the ViewPager of SingleUser pages, marker taps, refresh, the drawer, the map-type toggle and
 * logout. setUp captures the GoogleMap through getMapAsync, clicks child 2 beside R.id.refresh and
 * waits for six markers, so every test starts with the fleet loaded. Helpers find buttons by index
 * among refresh's siblings, pick picker rows by text and find pages by driver name. assertFocus
 * states the selection rule: the chosen marker is opaque, the others are at 0.2 alpha, the pager
 * shows the same index, and the picker shows the name.
 */
package com.zalleza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.view.*;
import android.widget.*;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.Ui.*;
import com.zalleza.Utils.Constant;
import com.zalleza.Utils.Preference;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MapDashboardTest {
    /**
     * The activity under test; fleetWithNoVehiclesLoadsWithoutMarkers replaces it with a newly
     * built one.
     */
    private DashboardActivity a;
    /**
     * Assigned only inside the getMapAsync callback, so it stays null until the looper has been
     * idled.
     */
    private GoogleMap g;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.login("admin", "admin123");
        a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> g = m);
        Host.idleFor(10);
        // This click starts the vehicle load; the six-marker wait below depends on it.
        button(2).performClick();
        Host.waitFor(() -> g.getMarkers().size() == 6);
    }

    private View button(int i) {
        // Buttons are addressed by their position in the parent of R.id.refresh, so reordering
        // that layout changes which button each test clicks.
        return ((ViewGroup) a.findViewById(R.id.refresh).getParent()).getChildAt(i);
    }

    private ListView pick(String name) {
        a.findViewById(R.id.user_selector).performClick();
        // The picker opens as a popup whose content view is a ListView, read from the
        // application's latest popup window.
        ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < l.getCount(); i++)
            if (l.getAdapter().getItem(i).toString().equals(name)) l.performItemClick(null, i, 0);
        Host.idleFor(10);
        return l;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String sel() {
        return text(a.findViewById(R.id.user_selector).getRootView(), R.id.user_selector);
    }

    private View page(String name) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof SingleUser && text(f.getView(), R.id.single_user_drive_name).equals(name)) return f.getView();
        return null;
    }

    private void assertFocus(int k, String name) {
        // Marker order matches pager order. For example, k = 1 expects alpha 1 on marker 1 and 0.2
        // on markers 0 and 2 to 5.
        for (int i = 0; i < 6; i++) assertEquals(i == k ? 1f : 0.2f, g.getMarkers().get(i).getAlpha(), 0);
        assertEquals(k, ((ViewPager) a.findViewById(R.id.user_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_pager).getVisibility());
        assertEquals(name, sel());
    }

    @Test
    public void markersPickerPagerAndTrackingInfo() throws Exception {
        pick("Murugan");
        assertFocus(1, "Murugan");
        // The camera must centre on the picked vehicle, whose longitude is 80.2607.
        assertEquals(80.2607, g.getCameraPosition().target.longitude, 1e-9);
        View s = page("Suresh"), p = page("Murugan");
        for (int id : new int[]{R.id.single_user_current_km, R.id.single_user_run_hrs, R.id.single_user_gsm,
                R.id.single_user_sat, R.id.single_user_battery, R.id.single_user_fuel}) {
            assertEquals(View.GONE, ((View) s.findViewById(id).getParent()).getVisibility());
            // Suresh's page hides all six metric rows, while Murugan's shows every row except
            // fuel.
            assertEquals(id == R.id.single_user_fuel ? View.GONE : View.VISIBLE, ((View) p.findViewById(id).getParent()).getVisibility());
        }
        String addr = "Egmore Railway Station, Gandhi Irwin Road, Egmore, Chennai 600008";
        // The address is filled in asynchronously and shown with an "ADDRESS: " prefix, so the
        // test polls for it.
        Host.waitFor(() -> text(p, R.id.single_user_address).equals("ADDRESS: " + addr));
        p.findViewById(R.id.single_user_info).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MapsTrackingActivity.class.getName(), next.getComponent().getClassName());
        // The tracking screen receives the vehicle as a Serializable "data" extra, including the
        // address already resolved for the page.
        var d = (ResponseUserList.D) next.getSerializableExtra("data");
        assertEquals("1002", d.getOID());
        assertEquals(addr, d.getAddress());
    }

    @Test
    public void markerTapAndPickerIndexesMatchTheVehicles() {
        ListView l = pick("Venkat");
        // The picker has seven rows: "ALL" at row 0, then the six vehicles. Row i + 1 therefore
        // maps to marker and page i; Venkat at row 6 maps to focus 5.
        assertEquals(7, l.getCount());
        assertEquals("ALL", l.getAdapter().getItem(0).toString());
        assertFocus(5, "Venkat");
        // A marker tap must move the focus exactly as a picker choice does.
        a.onMarkerClick(g.getMarkers().get(4));
        assertFocus(4, "Prakash");
        pick("ALL");
        assertEquals(View.GONE, a.findViewById(R.id.user_pager).getVisibility());
        for (Marker k : g.getMarkers()) assertEquals(1f, k.getAlpha(), 0);
        // With "ALL" chosen, the camera centre is the midpoint of latitudes 12.92 and 13.0734,
        // which is 12.9967.
        assertEquals((12.92 + 13.0734) / 2, g.getCameraPosition().target.latitude, 1e-9);
        a.onMarkerClick(g.getMarkers().get(3));
        // A marker that is not on the map returns the screen to the "ALL" state, even right after
        // marker 3 was focused.
        a.onMarkerClick(new Marker(new MarkerOptions()));
        assertEquals(View.GONE, a.findViewById(R.id.user_pager).getVisibility());
        assertEquals("ALL", sel());
    }

    @Test
    public void fleetWithNoVehiclesLoadsWithoutMarkers() throws Exception {
        // The stored user and Constant.mVehicles are replaced before rebuilding, so the new
        // activity cannot reuse the admin fleet loaded in setUp.
        Preference.with(a).setUser("{\"UserId\":\"9\",\"RoleId\":\"9\",\"BelowSpeed\":\"40\",\"AboveSpeed\":\"80\"}");
        Constant.mVehicles = null;
        a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> g = m);
        Host.idleFor(10);
        button(2).performClick();
        Host.waitFor(() -> sel().equals("ALL"));
        assertEquals(0, g.getMarkers().size());
        // After a load with no vehicles, mVehicles is an empty list rather than null.
        assertEquals(0, Constant.mVehicles.size());
    }

    @Test
    public void refreshDrawerMapTypeAndLogout() throws Exception {
        Host.service.setLocation("1003", "13.0418", "80.2341", "20");
        button(2).performClick();
        // Vehicle "1003" is marker 2. Waiting on its new latitude proves the refresh replaced the
        // marker positions.
        Host.waitFor(() -> g.getMarkers().size() == 6 && g.getMarkers().get(2).getPosition().latitude == 13.0418);
        DrawerLayout dl = a.findViewById(R.id.drawer_layout);
        button(0).performClick();
        // The drawer's settle is stepped by hand with computeScroll, up to 50 rounds of 20 ms,
        // before open is asserted.
        for (int i = 0; i < 50 && !dl.isDrawerOpen(Gravity.START); i++) {
            dl.computeScroll();
            Host.idleFor(20);
        }
        assertTrue(dl.isDrawerOpen(Gravity.START));
        Button type = (Button) button(1);
        type.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, g.getMapType());
        // The toggle's label names the type the next click switches to.
        assertEquals("normal", type.getText().toString());
        type.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, g.getMapType());
        // Child 3 logs out: it clears the login, starts the splash screen and finishes the
        // dashboard.
        button(3).performClick();
        assertFalse(Preference.with(a).isUserLoggedIn());
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
