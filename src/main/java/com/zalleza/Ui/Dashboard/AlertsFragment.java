/*
 * Loads the logged-in user from preferences and shows that user's alerts in a RecyclerView wrapped
 * by a pull-to-refresh layout. onCreateView binds the views and the adapter to a list owned here,
 * onViewCreated parses the stored user and runs the first fetch, and each pull runs the same fetch
 * again. A successful response replaces the list contents in place and notifies the adapter.
 */
package com.zalleza.Ui.Dashboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalleza.Api.Api;
import com.zalleza.Api.Model.ResponseAlerts;
import com.zalleza.Api.Model.ResponseLogin;
import com.zalleza.R;
import com.zalleza.Utils.Preference;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the stored user's alerts, fetched when the view is created and again on pull to refresh.
 */
public class AlertsFragment extends Fragment {


    private Activity mActivity;
    private RecyclerView mAlerts;
    private ResponseLogin.D currentUser;
    private SwipeRefreshLayout mRefresh;

    private AlertsAdapter mAdapter;

    private ArrayList<ResponseAlerts.D> mAlertsList = new ArrayList<>();
    /**
     * Passed to setColorSchemeColors, so the refresh spinner cycles through these five colors.
     */
    int[] color = {
            Color.parseColor("#FE9800"),
            Color.parseColor("#ED2724"),
            Color.parseColor("#00FF2D"),
            Color.parseColor("#000000"),
            Color.parseColor("#E300A7")
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast directly, so attaching to a non-Activity context throws
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View page = inflater.inflate(R.layout.fragment_alerts, container, false);

        findViews(page);

        return page;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String userdata = Preference.with(mActivity).getUser();
        if (userdata != null) {
            Gson gson = new Gson();
            currentUser = gson.fromJson(userdata, ResponseLogin.D.class);

        }

        // Runs after onCreateView, so mRefresh and mAdapter set in findViews already exist when
        // the fetch starts.
        fetchAlerts();
    }

    private void fetchAlerts() {
        mRefresh.setRefreshing(true);

        Api.instance().getAlerts(currentUser.getUserId()).enqueue(new Callback<ResponseAlerts>() {
            @Override
            public void onResponse(Call<ResponseAlerts> call, Response<ResponseAlerts> response) {
                mRefresh.setRefreshing(false);
                // Only code 200 counts as success; any other status, including other 2xx codes,
                // shows the toast.
                if (response.code() == 200) {

                    // A missing body or list leaves the rows already shown untouched.
                    if (response.body() != null && response.body().getD() != null) {
                        // Clearing and refilling keeps the same list object that AlertsAdapter
                        // holds.
                        mAlertsList.clear();
                        mAlertsList.addAll(response.body().getD());

                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(mActivity, "Something went wrong.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseAlerts> call, Throwable t) {
                mRefresh.setRefreshing(false);
                Toast.makeText(mActivity, "Something went wrong. Try again.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void findViews(View page) {
        mAlerts = page.findViewById(R.id.alerts);
        mRefresh = page.findViewById(R.id.refresh_alert);
        mRefresh.setColorSchemeColors(color);
        // Each pull calls fetchAlerts again, which turns the spinner on itself and turns it off in
        // either callback.
        mRefresh.setOnRefreshListener(this::fetchAlerts);

        mAdapter = new AlertsAdapter(mAlertsList);
        mAlerts.setAdapter(mAdapter);

    }

}
