/*
 * Robolectric tests that drive LandingActivity against the service that Host starts for each test.
 * open() logs in, builds the activity and waits until the vehicle list has loaded. The helpers
 * share the static activity and controller it sets. The tests cover the notification dialog, every
 * drawer page, logout, band counts and the pie, pull to refresh, band taps with their back stack,
 * speeds on band edges, and closing on restart after logout from the map screen.
 */
package com.zalleza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalleza.Ui.Dashboard.*;
import com.zalleza.Ui.*;
import com.zalleza.Utils.Constant;
import com.zalleza.Utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {
    /**
     * Set by open and read by every helper, so each test must call open before using them.
     */
    static LandingActivity a;
    static ActivityController<LandingActivity> c;

    @Before
    public void setUp() throws Exception {
        // Gives each test a fresh service, empty stored preferences and a null vehicle list.
        Host.start();
    }

    static void open(String user, String pass, Intent i) throws Exception {
        Host.login(user, pass);
        c = Robolectric.buildActivity(LandingActivity.class, i).setup();
        a = c.get();
        // Host.start set the list to null, so this wait passes only once this test's dashboard
        // load has filled it.
        Host.waitFor(() -> Constant.mVehicles != null);
    }

    /**
     * Fires the drawer listener as a tap would; idling lets the queued fragment commit run.
     */
    static void nav(int id) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        Host.idleFor(10);
    }

    /** Opens the landing as admin with the six vehicles at speeds on and around the band edges. */
    static void openEdgeFleet() throws Exception {
        // With bands as getSpeedColor draws them, -1 counts as stopped, 0 as idle, 1 and 40 as
        // below, 80 as in and 81 as above, which gives the "21111" checked later if the below
        // limit is at least 40 and the above limit is 80.
        String[] oid = {"1001", "1002", "1003", "1004", "1005", "1006"}, speed = {"-1", "0", "1", "40", "80", "81"};
        for (int i = 0; i < oid.length; i++)
            Host.service.setLocation(oid[i], "13.05", "80.27", speed[i]);
        open("admin", "admin123", null);
    }

    static Fragment page() {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Menu menu() {
        // Idles first so the toolbar menu has been built.
        Host.idleFor(10);
        return ((Toolbar) a.findViewById(R.id.toolBar)).getMenu();
    }

    /**
     * Measures and lays out a 1000 by 4000 area so rows become child views, then reads the given
     * TextView from each child in order.
     */
    static List<String> rows(RecyclerView rv, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            l.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return l;
    }

    static void pull(int id) throws Exception {
        // Reads the layout's private listener and calls onRefresh directly, as a swipe would.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(id))).onRefresh();
    }

    static String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String counts() {
        // Order is below, in, above, idle, stopped, so "12001" means 1 below, 2 in, 0 above, 0
        // idle and 1 stopped.
        return text(R.id.below_speed_vehicles) + text(R.id.in_speed_vehicles) + text(R.id.above_speed_vehicles)
                + text(R.id.idle_vehicles) + text(R.id.stopped_vehicles);
    }

    private static String started() {
        // Each call takes the next started intent off the shadow's queue.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void landingShowsNotificationReachesEveryPageAndLogsOut() throws Exception {
        open("ravi", "ravi123", new Intent().putExtra("notification_title", "Overspeed")
                .putExtra("notification_body", "TN 10 GH 4404 at 92 km/h"));
        assertEquals("Overspeed: TN 10 GH 4404 at 92 km/h", Host.dialog());
        assertTrue(page() instanceof DashboardFragment);
        // The search item stays hidden while the dashboard is shown.
        assertFalse(menu().findItem(R.id.search).isVisible());
        // Parallel to pages; the dashboard comes last so the loop ends back home.
        int[] ids = {R.id.nav_vehicles, R.id.nav_alerts, R.id.nav_settings, R.id.nav_about, R.id.nav_help, R.id.nav_dashboard};
        Class<?>[] pages = {VehiclesFragment.class, AlertsFragment.class, SettingsFragment.class, AboutFragment.class,
                HelpFragment.class, DashboardFragment.class};
        for (int i = 0; i < ids.length; i++) {
            nav(ids[i]);
            assertEquals(pages[i], page().getClass());
            assertTrue(page().isVisible());
        }
        // Map and Speed Bands start activities instead of replacing the page.
        nav(R.id.nav_map);
        assertEquals(DashboardActivity.class.getName(), started());
        nav(R.id.nav_speed);
        assertEquals(MainActivity.class.getName(), started());
        menu().performIdentifierAction(R.id.logout, 0);
        assertFalse(Preference.with(a).isUserLoggedIn());
        assertEquals(SplashActivity.class.getName(), started());
        assertTrue(a.isFinishing());
    }

    @Test
    public void dashboardCountsBandsRefreshesAndOpensTappedBand() throws Exception {
        open("ravi", "ravi123", null);
        assertEquals("Welcome Ravi Kumar", text(R.id.welcome_text));
        assertEquals("12001", counts());
        PieChart pie = a.findViewById(R.id.pie);
        // Slices use their own order, not the text order, and 4 equals the five counts summed.
        assertArrayEquals(new int[]{1, 0, 2, 1, 0}, pie.getData());
        assertEquals(4, pie.getVehicleCount());
        // Raising this vehicle to 95 moves one count from in to above, which gives "11101".
        Host.service.setLocation("1005", "13.0069", "80.2204", "95");
        pull(R.id.dashboard_refresh);
        // The refresh is asynchronous, so the test waits and then checks that the spinner has
        // stopped.
        Host.waitFor(() -> counts().equals("11101"));
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.dashboard_refresh)).isRefreshing());
        // The idle band is empty here, so the tap leaves the dashboard in place.
        a.findViewById(R.id.idle_vehicles).performClick();
        Host.idleFor(10);
        assertTrue(page() instanceof DashboardFragment);
        a.findViewById(R.id.above_speed_vehicles).performClick();
        Host.idleFor(10);
        assertTrue(page() instanceof VehiclesFragment);
        assertEquals(List.of("Prakash"), rows(a.findViewById(R.id.vehicles), R.id.row_track_driver));
        // Popping returns to the dashboard because the band page was added to the back stack.
        a.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(page() instanceof DashboardFragment);
        // A drawer page opened over a band list drops it, so after Back the container holds only
        // one page view.
        a.findViewById(R.id.above_speed_vehicles).performClick();
        nav(R.id.nav_alerts);
        a.getOnBackPressedDispatcher().onBackPressed();
        Host.idleFor(10);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void dashboardBandEdges() throws Exception {
        openEdgeFleet();
        assertEquals("21111", counts());
        // The total includes the stopped vehicle, so all six are counted.
        assertEquals(6, ((PieChart) a.findViewById(R.id.pie)).getVehicleCount());
    }

    @Test
    public void aboutAndHelpPagesShow() throws Exception {
        open("ravi", "ravi123", null);
        nav(R.id.nav_about);
        assertEquals("About Zalleza", title());
        nav(R.id.nav_help);
        assertEquals("Help", title());
        nav(R.id.nav_map);
        // Opens the map screen from the intent the drawer started and logs out there.
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        d.logout(null);
        // Restarting the landing sees no login and finishes it.
        c.pause().stop().restart();
        assertTrue(a.isFinishing());
    }

    private static String title() {
        // The title is taken as the first child of the page root's first child, and it must be on
        // screen.
        View v = ((ViewGroup) ((ViewGroup) page().getView()).getChildAt(0)).getChildAt(0);
        assertTrue(v.isShown());
        return ((TextView) v).getText().toString();
    }
}
