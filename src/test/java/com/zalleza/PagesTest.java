/*
 * Covers the landing screen's pages reached through the navigation drawer. These are the vehicle
 * list with search, refresh and speed bands, the alerts list with its dates, the settings editor,
 * and the return to the splash screen when no user is stored. It uses static helpers imported from
 * LandingTest: each test calls open with credentials, then nav with a drawer item id. rv holds the
 * RecyclerView of the page now shown, and drivers reads its driver column. The settings tests wait
 * for the save button before reading rows, and one reads the stored values back through the
 * settings API.
 */
package com.zalleza;

import static com.zalleza.LandingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import com.zalleza.Api.Api;
import com.zalleza.Api.Model.ResponseAlerts;
import com.zalleza.Api.Model.ResponseSettings;
import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.Ui.Dashboard.DashboardFragment.VehiclesType;
import com.zalleza.Ui.Dashboard.AlertsAdapter;
import com.zalleza.Ui.MapsTrackingActivity;
import com.zalleza.Ui.SplashActivity;
import com.zalleza.Utils.Constant;
import com.zalleza.Utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Fetched again after every navigation, because each page brings its own RecyclerView.
     */
    private RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private List<String> drivers() {
        return rows(rv, R.id.row_track_driver);
    }

    private void search(String text) {
        ((SearchView) menu().findItem(R.id.search).getActionView()).setQuery(text, false);
    }

    @Test
    public void vehicleListSearchRefreshAndTapOpensTracking() throws Exception {
        open("ravi", "ravi123", null);
        nav(R.id.nav_vehicles);
        rv = a.findViewById(R.id.vehicles);
        assertEquals(List.of("Suresh", "Karthik", "Anand", "Prakash"), drivers());
        MenuItem s = menu().findItem(R.id.search);
        assertTrue(s.isVisible());
        s.expandActionView();
        search("anand");
        // Filtering is not applied synchronously, so the row list is polled.
        Host.waitFor(() -> drivers().equals(List.of("Anand")));
        // Vehicle "1004" is given speed 70 before the pull. Because the "anand" filter stays
        // active, the refreshed list is the single row "70 km/h".
        Host.service.setLocation("1004", "13.03", "80.23", "70");
        pull(R.id.refreshVehicles);
        Host.waitFor(() -> rows(rv, R.id.row_track_speed).equals(List.of("70 km/h")));
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout r = a.findViewById(R.id.refreshVehicles);
        // The spinner is forced on first, so the assertion below shows that an offline pull turns
        // it off.
        r.setRefreshing(true);
        pull(R.id.refreshVehicles);
        assertFalse(r.isRefreshing());
        // The offline dialog joins title and message with ": ".
        assertEquals("Connection not found.: No Internet connection found. Connect and try again", Host.dialog());
        // The failed refresh keeps the earlier row, and tapping it still opens tracking for
        // vehicle "1004".
        rv.getChildAt(0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MapsTrackingActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1004", ((ResponseUserList.D) i.getSerializableExtra("data")).getOID());
    }

    @Test
    public void searchMatchesDriverOrRegistrationIgnoringCase() throws Exception {
        open("ravi", "ravi123", null);
        nav(R.id.nav_vehicles);
        rv = a.findViewById(R.id.vehicles);
        String[] q = {"gh 44", "KARTH", "zzz", ""};
        // The queries cover a registration fragment containing a space, an upper-case driver
        // prefix, a miss giving an empty list, and an empty query restoring all four drivers in
        // their original order.
        List<?>[] want = {List.of("Anand"), List.of("Karthik"), List.of(), List.of("Suresh", "Karthik", "Anand", "Prakash")};
        for (int i = 0; i < q.length; i++) {
            search(q[i]);
            // Copied into a local so the lambda captures an effectively final value.
            List<?> w = want[i];
            Host.waitFor(() -> drivers().equals(w));
        }
    }

    @Test
    public void vehicleBandEdges() throws Exception {
        openEdgeFleet();
        VehiclesType[] t = VehiclesType.values();
        // Expected lists line up with VehiclesType declaration order, so reordering the enum
        // breaks the pairing; the band name is the assertion message.
        List<?>[] want = {List.of("Karthik", "Anand"), List.of("Prakash"), List.of("Venkat"), List.of("Murugan"), List.of("Suresh")};
        for (int i = 0; i < t.length; i++) {
            a.onVehiclesSelect(t[i]);
            Host.idleFor(10);
            // Fetched again after every band, because the selection shows a new list view.
            rv = a.findViewById(R.id.vehicles);
            assertEquals(t[i].name(), want[i], drivers());
        }
    }

    @Test
    public void alertsListWithDatesAndTapShowsDialog() throws Exception {
        open("ravi", "ravi123", null);
        nav(R.id.nav_alerts);
        rv = a.findViewById(R.id.alerts);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Overspeed", "Idle", "Ignition Off"), rows(rv, R.id.row_alert_title));
        // The dates are neither ascending nor descending, so the adapter keeps the order it
        // receives rather than sorting by date.
        assertEquals(List.of("01 Dec 10:24 AM", "01 Dec 09:00 AM", "02 Dec 06:40 AM"), rows(rv, R.id.row_alert_date));
        rv.getChildAt(0).performClick();
        assertEquals("Overspeed: TN 10 GH 4404 crossed 80 km/h near Saidapet.", Host.dialog());
        // The millis are parsed in the default zone. The expected text is that same wall time, so
        // the "-0500" suffix in the "/Date(...)/" string must not shift the shown time.
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-01 10:24").getTime();
        AlertsAdapter west = new AlertsAdapter(new Gson().fromJson("{\"d\":[{\"MType\":\"Idle\",\"DateTime\":\"/Date("
                + at + "-0500)/\"}]}", ResponseAlerts.class).getD());
        // The adapter is bound outside any list, with rv serving only as the parent for inflation.
        AlertsAdapter.ViewHolder h = west.onCreateViewHolder(rv, 0);
        west.onBindViewHolder(h, 0);
        assertEquals("01 Dec 10:24 AM", ((TextView) h.itemView.findViewById(R.id.row_alert_date)).getText().toString());
    }

    @Test
    public void pagesWithoutStoredUserGoBackToSplash() throws Exception {
        open("ravi", "ravi123", null);
        for (int id : new int[]{R.id.nav_vehicles, R.id.nav_settings}) {
            // Both stores are cleared on each round, because the first nav sends the screen back
            // to the splash screen.
            Preference.with(a).clear();
            Constant.mVehicles = null;
            nav(id);
            assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
        // Only the latest toast can be read, so the message is checked once, after both pages have
        // redirected.
        assertEquals("User data not found. Login and try again.", ShadowToast.getTextOfLatestToast());
    }

    private View setting(int row, int id) throws Exception {
        // Settings load asynchronously; the save button becoming visible marks the rows as ready.
        Host.waitFor(() -> a.findViewById(R.id.saveSettings).getVisibility() == View.VISIBLE);
        rv = a.findViewById(R.id.settings);
        rows(rv, R.id.setting_label);
        return rv.getChildAt(row).findViewById(id);
    }

    @Test
    public void settingsEditSaveAndComeBack() throws Exception {
        open("ravi", "ravi123", null);
        nav(R.id.nav_settings);
        // Row 1 holds the idle value, 15, and row 2 holds the SMS switch.
        EditText idle = (EditText) setting(1, R.id.setting_value);
        assertEquals("15", idle.getText().toString());
        SwitchCompat sms = (SwitchCompat) setting(2, R.id.setting_switch);
        assertEquals("SMS alerts", sms.getText().toString());
        assertFalse(sms.isChecked());
        idle.setText("20");
        sms.performClick();
        a.findViewById(R.id.saveSettings).performClick();
        Host.waitFor(() -> "Settings saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Leaving and returning makes the checks read freshly loaded values, not the edited views.
        nav(R.id.nav_dashboard);
        nav(R.id.nav_settings);
        assertEquals("20", ((EditText) setting(1, R.id.setting_value)).getText().toString());
        assertTrue(((SwitchCompat) setting(2, R.id.setting_switch)).isChecked());
    }

    @Test
    public void settingsRowsByControlTypeAndSaveSendsEveryRow() throws Exception {
        open("admin", "admin123", null);
        nav(R.id.nav_settings);
        EditText limit = (EditText) setting(0, R.id.setting_value), mail = (EditText) setting(1, R.id.setting_value);
        // The control type follows each row. The limit row takes numbers, the mail row takes text
        // and hides its switch, and row 2 hides its second container.
        assertEquals(InputType.TYPE_CLASS_NUMBER, limit.getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT, mail.getInputType());
        assertFalse(setting(1, R.id.setting_switch).isShown());
        assertFalse(setting(2, R.id.setting_second_container).isShown());
        assertTrue(((SwitchCompat) setting(2, R.id.setting_switch)).isChecked());
        // The switch rows show checked for stored "1" and unchecked for "0".
        assertFalse(((SwitchCompat) setting(3, R.id.setting_switch)).isChecked());
        mail.setText("ops@example.com");
        a.findViewById(R.id.saveSettings).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        List<String> v = new ArrayList<>();
        for (ResponseSettings.D d : Api.instance().getSettings("100").execute().body().getD())
            v.add(d.getValue());
        // Saving sends every row in order, including unchanged ones, with the switches stored as
        // "1" and "0".
        assertEquals(List.of("80", "ops@example.com", "1", "0"), v);
    }
}
