/*
 * Home screen after login. A drawer swaps dashboard pages into one container through show(), which
 * first empties the back stack. A band tap from the dashboard instead pushes a vehicle list onto
 * that stack, so Back returns to the dashboard. Two drawer items start other activities. Logout
 * clears the stored login, and onRestart closes this screen whenever the login is gone, so logging
 * out elsewhere also ends it.
 */
package com.zalleza.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.zalleza.R;
import com.zalleza.Ui.Dashboard.AboutFragment;
import com.zalleza.Ui.Dashboard.AlertsFragment;
import com.zalleza.Ui.Dashboard.DashboardFragment;
import com.zalleza.Ui.Dashboard.HelpFragment;
import com.zalleza.Ui.Dashboard.OnDashboardItemClickListener;
import com.zalleza.Ui.Dashboard.SettingsFragment;
import com.zalleza.Ui.Dashboard.VehiclesFragment;
import com.zalleza.Utils.DialogUtils;
import com.zalleza.Utils.Preference;

/**
 * Home after login: hosts the dashboard pages in one container, reached from the drawer.
 */
public class LandingActivity extends BaseActivity implements OnDashboardItemClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept so a drawer selection can close the drawer.
     */
    private DrawerLayout mDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        Toolbar toolBar = findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        mDrawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button; syncState sets the icon
        // to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer, toolBar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // On recreation the fragment manager restores the current page, so showing the dashboard
        // again would discard it.
        if (savedInstanceState == null)
            show(new DashboardFragment());

        // Forwarded by SplashActivity when the app was opened from a notification.
        String title = getIntent().getStringExtra("notification_title");
        String body = getIntent().getStringExtra("notification_body");
        // Both extras must be present; if either is missing, no dialog is shown.
        if (title != null && body != null)
            DialogUtils.dialog(this, title, body);
    }

    private void show(Fragment fragment) {
        // A band list sits on the back stack; a drawer page drops it, so Back never shows two pages.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commit is queued, so the page appears only after the main looper runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Map Dashboard and Speed Bands log out by themselves; with no login left, this closes too.
        if (!Preference.with(this).isUserLoggedIn())
            finish();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // An unknown id does nothing, but the drawer still closes and the item still counts as
        // handled.
        if (id == R.id.nav_dashboard)
            show(new DashboardFragment());
        else if (id == R.id.nav_vehicles)
            show(new VehiclesFragment());
        else if (id == R.id.nav_alerts)
            show(new AlertsFragment());
        else if (id == R.id.nav_settings)
            show(new SettingsFragment());
        else if (id == R.id.nav_about)
            show(new AboutFragment());
        else if (id == R.id.nav_help)
            show(new HelpFragment());
        else if (id == R.id.nav_map)
            startActivity(new Intent(this, DashboardActivity.class));
        else if (id == R.id.nav_speed)
            startActivity(new Intent(this, MainActivity.class));
        mDrawer.closeDrawer(GravityCompat.START);
        // Returning true lets NavigationView mark the item as selected.
        return true;
    }

    @Override
    public void onVehiclesSelect(DashboardFragment.VehiclesType vehiclesType) {
        // Added to the back stack so Back pops to the dashboard; a later show() pops it instead.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, VehiclesFragment.newInstance(vehiclesType))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            // Clearing before starting the splash means isUserLoggedIn is already false there;
            // finish keeps Back from returning here.
            Preference.with(this).clear();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        // Other items still reach the default handling.
        return super.onOptionsItemSelected(item);
    }
}
