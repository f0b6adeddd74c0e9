/*
 * Checks behaviour reached through a BaseActivity, here a DevicesActivity built with an empty
 * "devices" list. It covers the top message banner and its reaction to connectivity broadcasts,
 * the global progress overlay and the permission callback flow. It also tests NetworkUtils against
 * the shadow ConnectivityManager, Preference.clear, and PieChart drawing. cm is the shadow used by
 * both the banner and network tests. calls records each permission callback as 'g' or 'd', so one
 * string captures both order and count.
 */
package com.zalleza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.net.*;
import android.net.NetworkInfo.DetailedState;
import android.view.*;
import android.widget.TextView;
import com.zalleza.Ui.*;
import com.zalleza.Utils.NetworkUtils;
import com.zalleza.Utils.Preference;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScreenServicesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowConnectivityManager cm;
    private BaseActivity a;
    private final StringBuilder calls = new StringBuilder();
    private final BaseActivity.RequestPermissionAction cb = new BaseActivity.RequestPermissionAction() {
        public void permissionGranted() { calls.append('g'); }
        public void permissionDenied() { calls.append('d'); }
    };

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.login("ravi", "ravi123");
        cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        a = Robolectric.buildActivity(DevicesActivity.class, new Intent().putExtra("devices", new ArrayList<>())).setup().get();
    }

    private NetworkInfo net(int type, boolean up) {
        // Subtype 0, marked available; only the connected flag and state change with up.
        return ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true, up);
    }

    /**
     * Sets the active network, broadcasts CONNECTIVITY_ACTION and idles 400 ms. It then checks the
     * text, the background colour, and whether the banner is slid in (translation 0) or hidden
     * above by its own height.
     */
    private void banner(NetworkInfo n, String text, int color, boolean shown) {
        cm.setActiveNetworkInfo(n);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idleFor(400);
        TextView v = a.findViewById(R.id.app_message);
        assertEquals(text, v.getText().toString());
        assertEquals(color, ((ColorDrawable) v.getBackground()).getColor());
        assertEquals(shown ? 0 : -v.getHeight(), v.getTranslationY(), 0);
    }

    @Test
    public void bannerMessagesAndProgress() {
        NetworkInfo up = net(ConnectivityManager.TYPE_WIFI, true);
        Host.idleFor(400);
        TextView v = a.findViewById(R.id.app_message);
        assertTrue(v.getHeight() > 0);
        // Before any message, the banner has real height but is moved up by that height, out of
        // view.
        assertEquals(-v.getHeight(), v.getTranslationY(), 0);
        a.message("Saved", true);
        // A message shown with message() stays visible in green across a broadcast while the
        // network is up.
        banner(up, "Saved", Color.GREEN, true);
        Host.idleFor(3000);
        assertTrue(a.findViewById(R.id.app_message).getHeight() > 0);
        // After 3000 ms the banner slides back out; its text and colour stay as they were.
        banner(up, "Saved", Color.GREEN, false);
        // Losing the network shows a red banner, and regaining it shows a green one.
        banner(null, "Not connected to internet.", Color.RED, true);
        banner(up, "Connected to internet.", Color.GREEN, true);
        a.showProgress();
        assertEquals(View.VISIBLE, a.findViewById(R.id.global_progress_container).getVisibility());
        a.hideProgress();
        assertEquals(View.GONE, a.findViewById(R.id.global_progress_container).getVisibility());
    }

    @Test
    public void permissionCallbacks() {
        String[] p = {Manifest.permission.ACCESS_FINE_LOCATION};
        a.getPermission(a, p, cb);
        assertEquals("", calls.toString());
        var r = shadowOf(a).getLastRequestedPermission();
        // An empty result array triggers no callback; -1 (denied) and then 0 (granted) give "dg".
        a.onRequestPermissionsResult(r.requestCode, p, new int[0]);
        assertEquals("", calls.toString());
        a.onRequestPermissionsResult(r.requestCode, p, new int[]{-1});
        a.onRequestPermissionsResult(r.requestCode, p, new int[]{0});
        assertEquals("dg", calls.toString());
        shadowOf(a.getApplication()).grantPermissions(p);
        a.getPermission(a, p, cb);
        assertEquals("dgg", calls.toString());
        // Once the permission is granted, getPermission calls permissionGranted directly without a
        // new request, so the last request is the same object.
        assertSame(r, shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void networkUtils() {
        int m = ConnectivityManager.TYPE_MOBILE, w = ConnectivityManager.TYPE_WIFI;
        cm.setNetworkInfo(m, net(m, true));
        cm.setNetworkInfo(w, net(w, true));
        // When both are connected, mobile wins. With mobile down the type is wifi, and with both
        // down it is -1.
        assertEquals(m, NetworkUtils.getDataConnectionType(app));
        cm.setNetworkInfo(m, net(m, false));
        assertEquals(w, NetworkUtils.getDataConnectionType(app));
        cm.setNetworkInfo(w, net(w, false));
        assertEquals(-1, NetworkUtils.getDataConnectionType(app));
        cm.setNetworkInfo(m, null);
        cm.setNetworkInfo(w, net(w, true));
        // A null mobile entry gives -1 even though wifi is connected.
        assertEquals(-1, NetworkUtils.getDataConnectionType(app));
        cm.setActiveNetworkInfo(net(w, true));
        assertTrue(NetworkUtils.isInternetAvailable(app));
        cm.setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isInternetAvailable(app));
    }

    @Test
    public void preferenceClearDropsLogin() {
        Preference p = Preference.with(app);
        assertTrue(p.isUserLoggedIn());
        p.setTokenUpdated(true);
        p.clear();
        assertFalse(p.isUserLoggedIn());
        assertFalse(p.isTokenUpdated());
        // After clear, the stored base URL reads back as an empty string.
        assertEquals("", p.getBaseUrl());
    }

    @Test
    public void pieChartDrawsSlicesHoleAndLabel() {
        PieChart pie = LayoutInflater.from(a).inflate(R.layout.fragment_dashboard, null).findViewById(R.id.pie);
        // Data {1, 3} out of 4 gives sweeps of 360 × 1/4 = 90 and 360 × 3/4 = 270, with the second
        // slice starting at 90.
        pie.setData(new int[]{1, 3});
        pie.setColors(new int[]{Color.RED, Color.BLUE});
        pie.setVehicleCount(4);
        int e = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        pie.measure(e, e);
        pie.layout(0, 0, 300, 300);
        Canvas c = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        pie.draw(c);
        ShadowLegacyCanvas s = (ShadowLegacyCanvas) shadowOf(c);
        assertEquals(90f, s.getDrawnArc(0).sweepAngle, 0.01);
        assertEquals(90f, s.getDrawnArc(1).startAngle, 0.01);
        assertEquals(270f, s.getDrawnArc(1).sweepAngle, 0.01);
        // The hole circle drawn on the 300 px view has radius 100.
        assertEquals(100f, s.getDrawnCircle(0).radius, 0);
        ShadowCanvas.TextHistoryEvent t = s.getDrawnTextEvent(0), w = s.getDrawnTextEvent(1);
        assertEquals("4", t.text);
        assertEquals("Vehicles", w.text);
        // The count is drawn above the centre line y = 150 and the label below it. The count's
        // size is 14 scaled by the display's scaledDensity, rounded.
        assertTrue(t.y < 150 && w.y > 150);
        assertEquals(Math.round(14 * a.getResources().getDisplayMetrics().scaledDensity), t.paint.getTextSize(), 0);
    }
}
