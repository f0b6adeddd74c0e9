/*
 * Shows the tracked vehicles whose speed falls in one band picked through the fragment arguments,
 * and opens a map screen for the vehicle the user taps. The logged-in user's JSON, read from
 * Preference, supplies the two speed thresholds and the role and user ids for the track-list
 * request. Vehicles come from the shared Constant.mVehicles cache when it is set, and otherwise
 * from the API on first view or on pull to refresh. Each successful response replaces that cache.
 * Text typed in the search action is passed to the adapter's filter.
 */
package com.zalleza.Ui.Dashboard;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalleza.Adapters.TrackListAdapter;
import com.zalleza.Api.Api;
import com.zalleza.Api.Model.ResponseLogin;
import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.Callbacks.OnUserSelectListener;
import com.zalleza.R;
import com.zalleza.Ui.MapsTrackingActivity;
import com.zalleza.Ui.SplashActivity;
import com.zalleza.Utils.Constant;
import com.zalleza.Utils.DialogUtils;
import com.zalleza.Utils.NetworkUtils;
import com.zalleza.Utils.Preference;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehiclesFragment extends Fragment implements OnUserSelectListener {
    /**
     * Bundle key: newInstance stores the type under it and onCreate reads it back.
     */
    private static final String VEHICLE_TYPE = "VEHICLE_TYPE";
    /**
     * Stays null when the fragment has no arguments, and then showVehicles lists every vehicle
     * unfiltered.
     */
    private DashboardFragment.VehiclesType mType;
    private Activity mActivity;
    private TrackListAdapter mAdapter;
    private RecyclerView mVehicles;
    /**
     * The adapter is built on this very list, so showVehicles clears and refills it in place
     * rather than replacing the reference.
     */
    private ArrayList<ResponseUserList.D> mVehiclesList = new ArrayList<>();
    private SwipeRefreshLayout mRefresh;
    private ResponseLogin.D currentUser;

    /**
     * Speed band bounds taken from the user's profile; they stay 0 until onViewCreated parses
     * them.
     */
    private int belowDistance, aboveDistance;
    private SearchView searchView;

    private MenuItem searchMenuItem;

    /**
     * Colors the refresh spinner cycles through.
     */
    int[] color = new int[]{
            Color.parseColor("#FF8C00"),
            Color.parseColor("#ED2724"),
            Color.parseColor("#00B05C"),
            Color.parseColor("#000000"),
            Color.parseColor("#FF69B4")
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast throws. onAttach runs before onCreate and
        // onViewCreated, so mActivity is set by the time they use it.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the search action is not set
        // up.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mType = (DashboardFragment.VehiclesType) getArguments().getSerializable(VEHICLE_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_vehicles, container, false);
        findViews(page);
        return page;
    }

    private void findViews(View page) {
        mVehicles = page.findViewById(R.id.vehicles);

        mRefresh = page.findViewById(R.id.refreshVehicles);
        mRefresh.setColorSchemeColors(color);
        mRefresh.setOnRefreshListener(this::loadData);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String userdata = Preference.with(mActivity).getUser();
        if (userdata != null) {
            Gson gson = new Gson();
            currentUser = gson.fromJson(userdata, ResponseLogin.D.class);
        }
        // Both thresholds must be integer strings; parseInt throws NumberFormatException
        // otherwise. Without a user they stay 0, and loadData sends the user to the splash.
        if (currentUser != null) {
            belowDistance = Integer.parseInt(currentUser.getBelowSpeed());
            aboveDistance = Integer.parseInt(currentUser.getAboveSpeed());
        }
        // Built only after the thresholds are parsed, because the adapter takes their values here.
        // It also gets this fragment as its listener, which routes taps to onSelect.
        mAdapter = new TrackListAdapter(this, mVehiclesList, belowDistance, aboveDistance);
        mVehicles.setAdapter(mAdapter);
        // A cached list is shown with no network call; the API is hit only when nothing is cached
        // yet.
        if (Constant.mVehicles != null) {
            showVehicles(Constant.mVehicles);
        } else {
            loadData();
        }
    }

    /**
     * Keeps only the vehicles in the band for mType. For example, with thresholds 20 and 60: speed
     * 0 goes to HALTED, 1 and 20 to TURTLE, 21 and 60 to GREEN_DRIVER, 61 to SPEED_RACER, and -1
     * to SNOOZING. When the lower threshold is not above the upper one, each speed lands in
     * exactly one band.
     */
    private void showVehicles(ArrayList<ResponseUserList.D> mVehicles) {
        mVehiclesList.clear();
        if (mType != null) {
            for (int i = 0; i < mVehicles.size(); i++) {
                // Each speed must be an integer string, or parseInt throws NumberFormatException.
                int speed = Integer.parseInt(mVehicles.get(i).getSpeed());
                switch (mType) {
                    case TURTLE: {
                        if (speed > 0 && speed <= belowDistance) {
                            mVehiclesList.add(mVehicles.get(i));
                        }
                        break;
                    }
                    case GREEN_DRIVER: {
                        if (speed > belowDistance && speed <= aboveDistance) {
                            mVehiclesList.add(mVehicles.get(i));
                        }
                        break;
                    }
                    case SPEED_RACER: {
                        if (speed > aboveDistance) {
                            mVehiclesList.add(mVehicles.get(i));
                        }
                        break;
                    }
                    case HALTED: {
                        if (speed == 0) {
                            mVehiclesList.add(mVehicles.get(i));
                        }
                        break;
                    }
                    case SNOOZING: {
                        if (speed < 0) {
                            mVehiclesList.add(mVehicles.get(i));
                        }
                        break;
                    }

                }
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // With no type set, the whole list is shown.
            mVehiclesList.addAll(mVehicles);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Shows any cached list right away, so the screen is not empty while the request runs. It then
     * fetches fresh data, or logs out when no user is stored.
     */
    private void loadData() {
        if (Constant.mVehicles != null)
            showVehicles(Constant.mVehicles);
        if (currentUser != null) {
            if (NetworkUtils.isInternetAvailable(mActivity)) {
                mRefresh.setRefreshing(true);
                // The request runs asynchronously, and Retrofit on Android delivers its callbacks
                // on the main thread, so they can touch views directly.
                Api.instance().getTrackList(currentUser.getRoleId(), currentUser.getUserId()).enqueue(new Callback<ResponseUserList>() {
                    @Override
                    public void onResponse(Call<ResponseUserList> call, Response<ResponseUserList> response) {
                        mRefresh.setRefreshing(false);
                        if (response.isSuccessful()) {
                            // The same list is shown and then stored as the cache, so refresh and
                            // later views reuse it.
                            showVehicles(response.body().getD());
                            Constant.mVehicles = response.body().getD();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseUserList> call, Throwable t) {
                        // On failure only the spinner stops; the list keeps whatever it showed
                        // before.
                        mRefresh.setRefreshing(false);
                    }
                });
            } else {
                // A pull to refresh has already started the spinner, so it is stopped here.
                mRefresh.setRefreshing(false);
                DialogUtils.dialog(mActivity, "Connection not found.", "No Internet connection found. Connect and try again");
            }
        } else {
            // With no stored user, every preference is cleared, the splash screen starts, and the
            // host activity closes.
            Preference.with(mActivity).clear();
            startActivity(new Intent(mActivity, SplashActivity.class));
            mActivity.finish();
        }
    }

    @Override
    public void onSelect(ResponseUserList.D d) {
        Intent intent = new Intent(mActivity, MapsTrackingActivity.class);
        // The tapped vehicle goes to the map screen as the "data" extra.
        intent.putExtra("data", d);
        startActivity(intent);
    }

    @Override
    public void onSuggestionSelect(ResponseUserList.D d, int position) {

    }


    /**
     * The type is stored in the arguments rather than in a field, because Android restores
     * arguments when it recreates the fragment.
     */
    public static Fragment newInstance(DashboardFragment.VehiclesType type) {
        VehiclesFragment fragment = new VehiclesFragment();
        Bundle args = new Bundle();
        args.putSerializable(VEHICLE_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reapplies this fragment's band to the cached list without a network call. Constant.mVehicles
     * must not be null here, because showVehicles reads its size.
     */
    public void refresh() {
        showVehicles(Constant.mVehicles);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu must contain an item with id search whose action view is this SearchView.
        SearchManager searchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setVisible(true);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(mActivity.getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every keystroke refilters the adapter's list.
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });
    }


}
