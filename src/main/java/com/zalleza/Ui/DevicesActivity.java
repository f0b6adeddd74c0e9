/*
 * Lists the vehicles passed in the "devices" extra, using the saved user's below and above speed
 * values to set up the list adapter. onSelect opens MapsTrackingActivity for the chosen vehicle,
 * and the toolbar's home arrow acts as back.
 */
package com.zalleza.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalleza.Adapters.TrackListAdapter;
import com.zalleza.Api.Model.ResponseLogin;
import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.Callbacks.OnUserSelectListener;
import com.zalleza.R;
import com.zalleza.Utils.Preference;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DevicesActivity extends BaseActivity implements OnUserSelectListener{

    private Toolbar mToolBar;
    private RecyclerView mTrackList;

    private ArrayList<ResponseUserList.D> usersList = new ArrayList<>();
    private TrackListAdapter mAdapter;

    /**
     * Hold the user's below and above speed values, parsed from the stored strings.
     */
    private int belowDistance, aboveDistance;
    private ResponseLogin.D currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // The "devices" extra is required: without any extras, getExtras returns null and this
        // line throws.
        usersList = (ArrayList<ResponseUserList.D>) getIntent().getExtras().get("devices");

        findView();

        setupActionbar();
    }

    private void setupActionbar() {
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void findView() {
        mToolBar = findViewById(R.id.toolBar);
        mTrackList = findViewById(R.id.trackList);

        String userdata = Preference.with(this).getUser();
        if (userdata != null) {
            Gson gson = new Gson();
            currentUser = gson.fromJson(userdata, ResponseLogin.D.class);
        }
        // Needs a stored user; if none was saved, currentUser stays null and this line throws.
        belowDistance = Integer.parseInt(currentUser.getBelowSpeed());
        aboveDistance = Integer.parseInt(currentUser.getAboveSpeed());

        mTrackList.setHasFixedSize(false);
        mTrackList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the vehicle list and both speed values.
        mAdapter = new TrackListAdapter(this, usersList, belowDistance, aboveDistance);
        mTrackList.setAdapter(mAdapter);
    }


    @Override
    public void onSelect(ResponseUserList.D data) {
        Intent intent = new Intent(this, MapsTrackingActivity.class);
        // Passes the chosen vehicle to MapsTrackingActivity as the "data" extra.
        intent.putExtra("data", data);
        startActivity(intent);
    }

    @Override
    public void onSuggestionSelect(ResponseUserList.D data, int position) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like back, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
