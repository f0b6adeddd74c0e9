/*
 * Shows a fleet dashboard for the stored user by fetching that user's vehicles and sorting them
 * into five speed categories. The category counts go to the text views and the pie chart. The user
 * comes from preferences as JSON in onViewCreated, and every later step reads it. Each successful
 * load is cached in Constant.mVehicles, so onResume and refresh can redraw without a network call.
 * Tapping a non-empty category passes its VehiclesType to the host activity, which must implement
 * OnDashboardItemClickListener.
 */
package com.zalleza.Ui.Dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalleza.Api.Api;
import com.zalleza.Api.Model.ResponseLogin;
import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.R;
import com.zalleza.Ui.PieChart;
import com.zalleza.Ui.SplashActivity;
import com.zalleza.Utils.Constant;
import com.zalleza.Utils.DialogUtils;
import com.zalleza.Utils.NetworkUtils;
import com.zalleza.Utils.Preference;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardFragment extends Fragment implements View.OnClickListener {

    /**
     * Receives the category counts in the order of the data array built in setDashboardData, each
     * drawn with the color at the same index.
     */
    private PieChart pie;
    private TextView mBelowSpeedVehicles, mWelcomeText;
    private TextView mInSpeedVehicles;
    private TextView mAboveSpeedVehicles;
    private TextView mIdleVehicles;
    private TextView mStoppedVehicles;
    private ResponseLogin.D currentUser;
    private Activity mActivity;
    private SwipeRefreshLayout mRefresh;
    /**
     * Five colors shared by the refresh spinner and the pie. Index i colors slice i of the data
     * array, so reordering one without the other mismatches the slices.
     */
    int[] color = {
            Color.parseColor("#FE9800"), Color.parseColor("#ED2724"),
            Color.parseColor("#00FF2D"), Color.parseColor("#000000"),
            Color.parseColor("#E300A7")
    };
    private OnDashboardItemClickListener mListener;
    /**
     * Rebuilt on every setDashboardData call; onClick reads their sizes to decide whether a tap is
     * forwarded.
     */
    private List<ResponseUserList.D> mBelowSpeedVehiclesList = new ArrayList<>(), mAboveSpeedVehiclesList = new ArrayList<>();
    private List<ResponseUserList.D> mInSpeedVehiclesList = new ArrayList<>(), mStoppedVehiclesList = new ArrayList<>();
    private List<ResponseUserList.D> mIdleVehiclesList = new ArrayList<>();

    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * Redraws from the list cached by the last successful load, without contacting the server.
     */
    public void refresh() {
        setDashboardData(Constant.mVehicles);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts require the host to be an Activity that implements
        // OnDashboardItemClickListener; any other host throws ClassCastException here.
        mActivity = (Activity) context;
        mListener = (OnDashboardItemClickListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View page = inflater.inflate(R.layout.fragment_dashboard, container, false);
        findViews(page);
        return page;
    }

    /**
     * All five count views share this fragment's onClick, which tells them apart by view id.
     */
    private void findViews(View page) {
        pie = page.findViewById(R.id.pie);
        mBelowSpeedVehicles = page.findViewById(R.id.below_speed_vehicles);
        mInSpeedVehicles = page.findViewById(R.id.in_speed_vehicles);
        mAboveSpeedVehicles = page.findViewById(R.id.above_speed_vehicles);
        mIdleVehicles = page.findViewById(R.id.idle_vehicles);
        mStoppedVehicles = page.findViewById(R.id.stopped_vehicles);
        mRefresh = page.findViewById(R.id.dashboard_refresh);
        mWelcomeText = page.findViewById(R.id.welcome_text);
        mBelowSpeedVehicles.setOnClickListener(this);
        mInSpeedVehicles.setOnClickListener(this);
        mAboveSpeedVehicles.setOnClickListener(this);
        mIdleVehicles.setOnClickListener(this);
        mStoppedVehicles.setOnClickListener(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user is stored as JSON. If nothing is stored, currentUser stays null and loadData
        // sends the app back to the splash screen.
        String userdata = Preference.with(mActivity).getUser();
        if (userdata != null) {
            Gson gson = new Gson();
            currentUser = gson.fromJson(userdata, ResponseLogin.D.class);
        }
        loadData();
        mRefresh.setColorSchemeColors(color);
        // Pull-to-refresh runs the same load as the first display.
        mRefresh.setOnRefreshListener(() -> loadData());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until a first load has cached a list; afterwards, returning to this screen
        // redraws from the cache.
        if (Constant.mVehicles != null)
            setDashboardData(Constant.mVehicles);
    }

    /**
     * Shows the greeting, then fetches the vehicle list for the user's role and id when a
     * connection exists. The spinner stays on until either callback stops it.
     */
    private void loadData() {
        if (currentUser != null) {
            mWelcomeText.setText("Welcome " + currentUser.getDisplayName());
            if (NetworkUtils.isInternetAvailable(mActivity)) {
                mRefresh.setRefreshing(true);
                Api.instance().getTrackList(currentUser.getRoleId(), currentUser.getUserId()).enqueue(new Callback<ResponseUserList>() {
                    @Override
                    public void onResponse(Call<ResponseUserList> call, Response<ResponseUserList> response) {
                        mRefresh.setRefreshing(false);
                        if (response.isSuccessful()) {
                            // The list is drawn and then cached. Unsuccessful response codes
                            // change neither the display nor the cache.
                            setDashboardData(response.body().getD());
                            Constant.mVehicles = response.body().getD();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseUserList> call, Throwable t) {
                        mRefresh.setRefreshing(false);
                    }
                });
            } else {
                // A pull to refresh has already started the spinner, so it is stopped here.
                mRefresh.setRefreshing(false);
                DialogUtils.dialog(mActivity, "Connection not found.", "No Internet connection found. Connect and try again");
            }

        } else {
            // Without a user, preferences are cleared and the splash screen is opened; finish
            // removes this activity so Back does not return to it.
            Preference.with(mActivity).clear();
            startActivity(new Intent(mActivity, SplashActivity.class));
            mActivity.finish();
        }
    }

    /**
     * The thresholds arrive as strings and are parsed with Integer.parseInt, as is each vehicle
     * speed. With below 40 and above 80: speed -1 is stopped, 0 is idle, 25 and 40 are below, 41
     * and 80 are in speed, and 81 is above. When 0 <= below <= above, each vehicle lands in
     * exactly one list.
     */
    private void setDashboardData(ArrayList<ResponseUserList.D> d) {

        int belowDistance = Integer.parseInt(currentUser.getBelowSpeed());
        int aboveDistance = Integer.parseInt(currentUser.getAboveSpeed());

        // Cleared first so repeated loads and resumes do not add vehicles twice.
        mBelowSpeedVehiclesList.clear();
        mInSpeedVehiclesList.clear();
        mAboveSpeedVehiclesList.clear();
        mIdleVehiclesList.clear();
        mStoppedVehiclesList.clear();
        for (int i = 0; i < d.size(); i++) {
            int speed = Integer.parseInt(d.get(i).getSpeed());
            if (speed > 0 && speed <= belowDistance)
                mBelowSpeedVehiclesList.add(d.get(i));
            if (speed > aboveDistance)
                mAboveSpeedVehiclesList.add(d.get(i));
            if (speed > belowDistance && speed <= aboveDistance)
                mInSpeedVehiclesList.add(d.get(i));
            if (speed < 0) {
                mStoppedVehiclesList.add(d.get(i));
            }
            if (speed == 0)
                mIdleVehiclesList.add(d.get(i));
        }

        // The order is below, above, in speed, stopped, idle, which is the order the pie pairs
        // with color.
        int[] data = {mBelowSpeedVehiclesList.size(),
                mAboveSpeedVehiclesList.size(), mInSpeedVehiclesList.size(),
                mStoppedVehiclesList.size(), mIdleVehiclesList.size()
        };

        pie.setData(data);
        pie.setColors(color);
        // The total is the list size. It equals the sum of the five counts when the thresholds are
        // ordered as noted above.
        pie.setVehicleCount(d.size());

        // Each text view takes its count by index, because the array order differs from the order
        // of the views.
        mBelowSpeedVehicles.setText(String.valueOf(data[0]));
        mInSpeedVehicles.setText(String.valueOf(data[2]));
        mAboveSpeedVehicles.setText(String.valueOf(data[1]));
        mIdleVehicles.setText(String.valueOf(data[4]));
        mStoppedVehicles.setText(String.valueOf(data[3]));
    }

    @Override
    public void onClick(View v) {
        // A category with no vehicles is ignored, so the host is only asked to show a non-empty
        // list.
        switch (v.getId()) {
            case R.id.above_speed_vehicles:
                if (mAboveSpeedVehiclesList.size() > 0)
                    mListener.onVehiclesSelect(VehiclesType.SPEED_RACER);
                break;
            case R.id.below_speed_vehicles:
                if (mBelowSpeedVehiclesList.size() > 0)
                    mListener.onVehiclesSelect(VehiclesType.TURTLE);
                break;
            case R.id.idle_vehicles:
                if (mIdleVehiclesList.size() > 0)
                    mListener.onVehiclesSelect(VehiclesType.HALTED);
                break;
            case R.id.in_speed_vehicles:
                if (mInSpeedVehiclesList.size() > 0)
                    mListener.onVehiclesSelect(VehiclesType.GREEN_DRIVER);
                break;
            case R.id.stopped_vehicles:
                if (mStoppedVehiclesList.size() > 0)
                    mListener.onVehiclesSelect(VehiclesType.SNOOZING);
                break;
        }
    }

    /**
     * As onClick maps them: TURTLE is below speed, GREEN_DRIVER in speed, SPEED_RACER above,
     * HALTED idle and SNOOZING stopped.
     */
    public enum VehiclesType {
        TURTLE, GREEN_DRIVER, SPEED_RACER, HALTED, SNOOZING
    }
}
