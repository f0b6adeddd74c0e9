/*
 * Shows a dashboard that sorts tracked devices into speed bands, with a count and a percentage for
 * each band. On create it binds the views and the toolbar, then watches the remote "status" and
 * "baseUrl" values in Firebase Realtime Database. Once status is true and a base URL exists, it
 * stores that URL in Config.BASE_URL, reads the saved user's speed thresholds and fetches the
 * device list through Api. setDashboardData fills five shared lists that feed both the labels and
 * the click handlers, and each handler opens DevicesActivity with one list. A missing user or a
 * logout clears the preferences and returns to SplashActivity.
 */
package com.zalleza.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalleza.Api.Api;
import com.zalleza.Api.Model.ResponseLogin;
import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.R;
import com.zalleza.Utils.Config;
import com.zalleza.Utils.DialogUtils;
import com.zalleza.Utils.NetworkUtils;
import com.zalleza.Utils.Preference;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    private Toolbar mToolBar;
    private SwipeRefreshLayout mRefreshLayout;
    private FrameLayout mStatusLayout;

    private FirebaseDatabase mDatabase;
    private DatabaseReference mStatus;
    private DatabaseReference mBase;
    /**
     * Both listeners are kept so onDestroy can detach exactly the instances that were added.
     */
    private ValueEventListener mStatusListener, mBaseListener;

    /**
     * Parsed from the stored user JSON in setInitialData; while it is null, loadData treats the
     * session as gone and redirects to SplashActivity.
     */
    private ResponseLogin.D currentUser;

    private TextView txtAboveDevices, txtAbovePercentage, txtAboveTitle;
    private TextView txtBelowDevice, txtBelowPercentage, txtBelowTitle;
    private TextView txtRangeDevice, txtRangePercentage, txtRangeTitle;
    private TextView txtInactiveDevices, txtInactivePercentage;
    private TextView txtStoppedDevices, txtStoppedPercentage;

    /**
     * Speed thresholds parsed from the user's belowSpeed and aboveSpeed strings; both stay 0 until
     * setInitialData runs with a stored user.
     */
    private int belowDistance, aboveDistance;
    /**
     * These band lists are rebuilt on every load and handed to DevicesActivity by the click
     * handlers, so they always reflect the last successful response.
     */
    ArrayList<ResponseUserList.D> belowDevices = new ArrayList<>();
    ArrayList<ResponseUserList.D> aboveDevices = new ArrayList<>();
    ArrayList<ResponseUserList.D> rangeDevices = new ArrayList<>();
    ArrayList<ResponseUserList.D> inactiveDevices = new ArrayList<>();
    ArrayList<ResponseUserList.D> stoppedDevices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findView();
        setupActionbar();
        checkStatus();
    }

    private void checkStatus() {
        // The references are created only once, so a repeated call reuses them instead of
        // replacing them.
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
            mStatus = mDatabase.getReference("status");
            mBase = mDatabase.getReference("baseUrl");
        }
        // "status" is read first and "baseUrl" only after it. A false or missing status, or a
        // missing base URL, leaves the status overlay visible and loads nothing.
        mStatus.addValueEventListener(mStatusListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue gives null when the node is absent, and Boolean.TRUE.equals treats that
                // null the same as false.
                Boolean status = dataSnapshot.getValue(Boolean.class);
                if (!Boolean.TRUE.equals(status)) {
                    mStatusLayout.setVisibility(View.VISIBLE);
                } else {
                    // Value listeners stay attached, so a later change to baseUrl runs the user
                    // setup and the load again. One added for an earlier true status is removed first.
                    if (mBaseListener != null) mBase.removeEventListener(mBaseListener);
                    mBase.addValueEventListener(mBaseListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String base = dataSnapshot.getValue(String.class);
                            if (base == null) {
                                mStatusLayout.setVisibility(View.VISIBLE);
                            } else {
                                // The static URL is written before setInitialData and loadData
                                // run, so the request made in loadData comes after it.
                                Config.BASE_URL = base;
                                mStatusLayout.setVisibility(View.GONE);
                                // SwipeRefreshLayout holds a single refresh listener, so running
                                // this again on a later baseUrl change replaces the earlier one.
                                setRefreshLayout();
                                setInitialData();
                                loadData();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled status read is handled like a false status and keeps the overlay up.
                mStatusLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops later database changes from calling back into the views of a
        // destroyed activity.
        mStatus.removeEventListener(mStatusListener);
        if (mBaseListener != null) mBase.removeEventListener(mBaseListener);
    }

    private void setInitialData() {
        // If no user JSON is stored, currentUser stays null and the loadData call that follows
        // sends the user back to SplashActivity.
        String userdata = Preference.with(this).getUser();
        if (userdata != null) {
            Gson gson = new Gson();
            currentUser = gson.fromJson(userdata, ResponseLogin.D.class);
            // A threshold string that is not a whole number makes Integer.parseInt throw
            // NumberFormatException here.
            belowDistance = Integer.parseInt(currentUser.getBelowSpeed());
            aboveDistance = Integer.parseInt(currentUser.getAboveSpeed());

            txtBelowTitle.setText("BELOW " + currentUser.getBelowSpeed() + " KM");
            txtAboveTitle.setText("ABOVE " + currentUser.getAboveSpeed() + " KM");
            txtRangeTitle.setText("BETWEEN " + currentUser.getBelowSpeed() + " KM AND " + currentUser.getAboveSpeed() + " KM");
        }
    }

    /**
     * Click handlers taking a View; each opens DevicesActivity with the list for one band.
     */
    public void inactiveDevices(View view) {
        showDevices(inactiveDevices);
    }

    public void belowDevices(View view) {
        showDevices(belowDevices);
    }

    public void rangeDevices(View view) {
        showDevices(rangeDevices);
    }

    public void aboveDevices(View view) {
        showDevices(aboveDevices);
    }

    /**
     * This handler shows the stopped list, which holds the devices whose speed is exactly 0.
     */
    public void blockedDevices(View view) {
        showDevices(stoppedDevices);
    }

    private void showDevices(ArrayList<ResponseUserList.D> devices) {
        // An empty band opens nothing, so tapping a zero count has no effect.
        if (devices.size() > 0) {
            Intent intent = new Intent(this, DevicesActivity.class);
            // The ArrayList is passed through the Serializable overload of putExtra under the key
            // "devices".
            intent.putExtra("devices", devices);
            startActivity(intent);
        }
    }

    private void setRefreshLayout() {
        // A swipe repeats the same fetch, using the stored user already parsed.
        mRefreshLayout.setOnRefreshListener(() -> loadData());
    }

    private void loadData() {
        // A null user means the stored session is gone, so preferences are wiped and the splash
        // screen is shown in place of this activity.
        if (currentUser != null) {
            if (NetworkUtils.isInternetAvailable(this)) {
                // The spinner stays on until one of the two callbacks turns it off.
                mRefreshLayout.setRefreshing(true);
                Api.instance().getTrackList(currentUser.getRoleId(), currentUser.getUserId()).enqueue(new Callback<ResponseUserList>() {
                    @Override
                    public void onResponse(Call<ResponseUserList> call, Response<ResponseUserList> response) {
                        mRefreshLayout.setRefreshing(false);
                        // An unsuccessful HTTP status leaves the lists and labels from the
                        // previous load unchanged.
                        if (response.isSuccessful()) {
                            setDashboardData(response.body().getD());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseUserList> call, Throwable t) {
                        mRefreshLayout.setRefreshing(false);
                    }
                });
            } else {
                // When offline, no request is made and the spinner is never started.
                DialogUtils.dialog(this, "Connection not found.", "No Internet connection found. Connect and try again");
            }
        } else {
            Preference.with(this).clear();
            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            finish();
        }
    }

    private void setDashboardData(ArrayList<ResponseUserList.D> data) {
        // Clearing first keeps a reload from adding the same devices to a band a second time.
        belowDevices.clear();
        aboveDevices.clear();
        rangeDevices.clear();
        inactiveDevices.clear();
        stoppedDevices.clear();


        // Each device is tested against every band on its own. A negative speed counts as inactive
        // and zero as stopped. Positive speeds split by the user's thresholds: with 20 and 60, a
        // speed of 1..20 is below, 21..60 is in range and 61 up is above.
        for (int i = 0; i < data.size(); i++) {
            // Each speed arrives as a string; a value that is not a whole number throws here and
            // stops the whole pass.
            int speed = Integer.parseInt(data.get(i).getSpeed());
            if ((speed > 0) && (speed <= belowDistance)) {
                belowDevices.add(data.get(i));
            }
            if (speed > aboveDistance) {
                aboveDevices.add(data.get(i));
            }
            if ((speed > belowDistance) && (speed <= aboveDistance)) {
                rangeDevices.add(data.get(i));
            }
            if (speed < 0) {
                inactiveDevices.add(data.get(i));
            }
            if (speed == 0) {
                stoppedDevices.add(data.get(i));
            }
        }

        // Counts come from the freshly rebuilt lists, so they match what the click handlers will
        // open.
        txtInactiveDevices.setText(inactiveDevices.size() + " Devices.");
        txtBelowDevice.setText(belowDevices.size() + " Devices.");
        txtAboveDevices.setText(aboveDevices.size() + " Devices.");
        txtRangeDevice.setText(rangeDevices.size() + " Devices.");
        txtStoppedDevices.setText(stoppedDevices.size() + " Devices.");

        // Each share is count * 100.0 / total, shown with at most two decimals. For example, 1 of
        // 3 devices gives "33.33% out of 3 devices." An empty list divides by 1 and shows 0%.
        int total = Math.max(data.size(), 1);
        // With 2 of 8 devices the text reads "25% out of 8 devices."; the pattern does not cap
        // integer digits, so a full band shows "100".
        txtInactivePercentage.setText(new DecimalFormat("##.##").format(inactiveDevices.size() * 100.0 / total) + "% out of " + data.size() + " devices.");
        txtBelowPercentage.setText(new DecimalFormat("##.##").format(belowDevices.size() * 100.0 / total) + "% out of " + data.size() + " devices.");
        txtAbovePercentage.setText(new DecimalFormat("##.##").format(aboveDevices.size() * 100.0 / total) + "% out of " + data.size() + " devices.");
        txtRangePercentage.setText(new DecimalFormat("##.##").format(rangeDevices.size() * 100.0 / total) + "% out of " + data.size() + " devices.");
        txtStoppedPercentage.setText(new DecimalFormat("##.##").format(stoppedDevices.size() * 100.0 / total) + "% out of " + data.size() + " devices.");
    }

    private void setupActionbar() {
        setSupportActionBar(mToolBar);
        // The up arrow is routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void findView() {
        mToolBar = findViewById(R.id.toolBar);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        // Inactive
        txtInactiveDevices = findViewById(R.id.inactive_devices);
        txtInactivePercentage = findViewById(R.id.inactive_percentage);

        //Below
        txtBelowTitle = findViewById(R.id.below_title);
        txtBelowDevice = findViewById(R.id.below_devices);
        txtBelowPercentage = findViewById(R.id.below_percentage);

        //Range
        txtRangeTitle = findViewById(R.id.range_title);
        txtRangeDevice = findViewById(R.id.range_devices);
        txtRangePercentage = findViewById(R.id.range_percentage);

        //Above
        txtAboveTitle = findViewById(R.id.above_title);
        txtAboveDevices = findViewById(R.id.above_devices);
        txtAbovePercentage = findViewById(R.id.above_percentage);

        //Blocked
        txtStoppedDevices = findViewById(R.id.blocked_devices);
        txtStoppedPercentage = findViewById(R.id.blocked_percentage);

        //status layout
        mStatusLayout = findViewById(R.id.status);
        // Passing null still marks the view clickable, so while the overlay is visible it takes
        // touches instead of the dashboard beneath it.
        mStatusLayout.setOnClickListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up in the toolbar behaves like the back button.
            onBackPressed();
        } else if (item.getItemId() == R.id.logout) {
            // Logging out wipes the stored user and returns to the splash screen, finishing this
            // activity so back does not return to it.
            Preference.with(this).clear();
            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
