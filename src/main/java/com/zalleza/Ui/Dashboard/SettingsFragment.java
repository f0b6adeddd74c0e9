/*
 * Loads the organization's settings into a list shown through SettingsAdapter and saves them back
 * when the Save button is tapped. The list object is created once and shared with the adapter, so
 * fetching refills it in place and the adapter's edits are what saving sends. Both requests show
 * the refresh spinner until their callback runs. fetchSettings needs a stored user; without one it
 * calls saveSettings, whose else branch clears preferences and returns to the splash screen.
 */
package com.zalleza.Ui.Dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalleza.Api.Api;
import com.zalleza.Api.Model.MasterItems;
import com.zalleza.Api.Model.RequestSaveSettings;
import com.zalleza.Api.Model.ResponseLogin;
import com.zalleza.Api.Model.ResponseSettings;
import com.zalleza.Api.Model.ResponseSettingsSave;
import com.zalleza.R;
import com.zalleza.Ui.SplashActivity;
import com.zalleza.Utils.Preference;
import com.zalleza.Utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment {
    int[] color = {
            Color.parseColor("#FE9800"), Color.parseColor("#ED2724"),
            Color.parseColor("#00FF2D"), Color.parseColor("#000000"),
            Color.parseColor("#E300A7")
    };
    private RecyclerView settings;
    private SwipeRefreshLayout mRefresh;
    /**
     * The same instance is handed to the adapter, so it is never reassigned, only cleared and
     * refilled.
     */
    private ArrayList<ResponseSettings.D> mSettingsList = new ArrayList<>();
    private ResponseLogin.D currentUser;
    private Activity mActivity;
    private SettingsAdapter mAdapter;
    private Button mSave;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View page = inflater.inflate(R.layout.fragment_settings, container, false);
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

        // The adapter must exist before the first fetch, because that fetch's callback calls
        // notifyDataSetChanged on it.
        mAdapter = new SettingsAdapter(mSettingsList);

        settings.setAdapter(mAdapter);
        mRefresh.setOnRefreshListener(() -> fetchSettings());
        // Without a stored user, fetchSettings takes saveSettings' path back to the splash screen.
        fetchSettings();

        mSave.setOnClickListener(v -> saveSettings());
    }

    /**
     * Sends the user id as OID and one MasterItems per setting, in list order, pairing its control
     * name with its current value. For example, three settings give three items. The values
     * include edits made through the adapter.
     */
    private void saveSettings() {
        if (currentUser != null) {
            RequestSaveSettings saveSettings = new RequestSaveSettings();
            saveSettings.setOID(currentUser.getUserId());
            ArrayList<MasterItems> masterItems = new ArrayList<>();
            for (int i = 0; i < mSettingsList.size(); i++) {
                MasterItems masterItem = new MasterItems();
                masterItem.setColumnName(mSettingsList.get(i).getControlName());
                masterItem.setValue(mSettingsList.get(i).getValue());
                masterItems.add(masterItem);
            }
            saveSettings.setMasterItems(masterItems);

            Utils.hideKeyboard(mActivity);

            mRefresh.setRefreshing(true);

            Api.instance().saveSettings(saveSettings).enqueue(new Callback<ResponseSettingsSave>() {
                @Override
                public void onResponse(Call<ResponseSettingsSave> call, Response<ResponseSettingsSave> response) {
                    mRefresh.setRefreshing(false);
                    // Only a 200 response shows the server's result text; any other code or a
                    // failure shows the generic message.
                    if (response.code() == 200) {
                        Toast.makeText(mActivity, response.body().getD().getResult(), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(mActivity, "Something went wrong try again.", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(Call<ResponseSettingsSave> call, Throwable t) {
                    mRefresh.setRefreshing(false);
                    Toast.makeText(mActivity, "Something went wrong try again.", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // The stored user is missing, so preferences are cleared, the splash screen is opened
            // and this activity is finished.
            Toast.makeText(mActivity, "User data not found. Login and try again.", Toast.LENGTH_LONG).show();
            Preference.with(mActivity).clear();
            startActivity(new Intent(mActivity, SplashActivity.class));
            mActivity.finish();
        }
    }

    /**
     * Fetches the settings for the user's organization id and replaces the shared list's contents.
     */
    private void fetchSettings() {
        if (currentUser == null) {
            saveSettings();
            return;
        }
        mRefresh.setRefreshing(true);
        Api.instance().getSettings(currentUser.getOrgID()).enqueue(new Callback<ResponseSettings>() {
            @Override
            public void onResponse(Call<ResponseSettings> call, Response<ResponseSettings> response) {
                mRefresh.setRefreshing(false);
                // Non-200 responses are only logged. A missing body or a null payload leaves the
                // current list and rows unchanged.
                if (response.code() == 200) {
                    if (response.body() != null && response.body().getD() != null) {
                        mSettingsList.clear();
                        mSettingsList.addAll(response.body().getD());
                        mAdapter.notifyDataSetChanged();
                        // Save appears only when there is at least one setting to send.
                        if (mSettingsList.size() > 0)
                            mSave.setVisibility(View.VISIBLE);
                        else
                            mSave.setVisibility(View.GONE);
                    }
                } else
                    Log.e(getTag(), response.toString());
            }

            @Override
            public void onFailure(Call<ResponseSettings> call, Throwable t) {
                mRefresh.setRefreshing(false);
            }
        });
    }

    private void findViews(View page) {
        settings = page.findViewById(R.id.settings);
        mRefresh = page.findViewById(R.id.refreshSettings);
        mSave = page.findViewById(R.id.saveSettings);
        // The spinner colors are set once here, when the views are first found.
        mRefresh.setColorSchemeColors(color);
    }
}
