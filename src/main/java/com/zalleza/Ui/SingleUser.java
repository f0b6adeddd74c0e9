/*
 * Shows one record's latest readings on a pager page, then fills in an address looked up from its
 * coordinates. newInstance stores the record in the arguments bundle, and onCreate reads it back
 * so onViewCreated can fill the views. Readings whose value means "no data" have their row hidden.
 * The info icon opens the tracking map for the same record. The address reply is written into both
 * the record and the view.
 */
package com.zalleza.Ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalleza.Api.Apig;
import com.zalleza.Api.Model.Geocode;
import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingleUser extends Fragment {

    private ResponseUserList.D mSingleUser;
    private TextView mDriveName;
    private TextView mBattery;
    private TextView mDateTime;
    private TextView mGsm;
    private TextView mSat;
    private TextView mRunHrs;
    private TextView mCurrentKm;
    private TextView mFuel;
    private TextView mAddress;
    private Activity mActivity;
    private ImageView mInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.row_single_user, container, false);
        findViews(page);
        return page;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "no data" values are: "0" for current km and run hours, "-1" for GSM and SAT, "-1 v"
        // for battery (case ignored), and null, "0" or "0.0" for fuel. Each row's parent must be a
        // LinearLayout, and the text is set even when the row is hidden.
        mDriveName.setText(mSingleUser.getDriverName());
        mDateTime.setText(mSingleUser.getTime_Stamp());
        if (mSingleUser.getCurrentKM().equals("0")) {
            ((LinearLayout)mCurrentKm.getParent()).setVisibility(View.GONE);
        }
        mCurrentKm.setText(mSingleUser.getCurrentKM());
        if (mSingleUser.getRUNHRs().equals("0")) {
            ((LinearLayout)mRunHrs.getParent()).setVisibility(View.GONE);
        }
        mRunHrs.setText(mSingleUser.getRUNHRs());
        if (mSingleUser.getGSM().equals("-1")) {
            ((LinearLayout)mGsm.getParent()).setVisibility(View.GONE);
        }
        mGsm.setText(mSingleUser.getGSM());
        if (mSingleUser.getSAT().equals("-1")) {
            ((LinearLayout)mSat.getParent()).setVisibility(View.GONE);
        }
        mSat.setText(mSingleUser.getSAT());
        if (mSingleUser.getBatteryV().toLowerCase().equals("-1 v")) {
            ((LinearLayout)mBattery.getParent()).setVisibility(View.GONE);
        }
        mBattery.setText(mSingleUser.getBatteryV());
        if (mSingleUser.getFuelLevel() != null) {
            if (mSingleUser.getFuelLevel().equals("0") || mSingleUser.getFuelLevel().equals("0.0")) {
                ((LinearLayout)mFuel.getParent()).setVisibility(View.GONE);
            }
            mFuel.setText(mSingleUser.getFuelLevel());
        } else {
            ((LinearLayout)mFuel.getParent()).setVisibility(View.GONE);
        }

        // Both coordinate strings must parse as doubles; otherwise Double.parseDouble throws and
        // the page fails to open.
        getAddress(Double.parseDouble(mSingleUser.getLatitude()), Double.parseDouble(mSingleUser.getLongitude()));
    }

    private void findViews(View view) {
        mDriveName = view.findViewById(R.id.single_user_drive_name);
        mDateTime = view.findViewById(R.id.single_user_date_time);
        mCurrentKm = view.findViewById(R.id.single_user_current_km);
        mRunHrs = view.findViewById(R.id.single_user_run_hrs);
        mGsm = view.findViewById(R.id.single_user_gsm);
        mSat = view.findViewById(R.id.single_user_sat);
        mBattery = view.findViewById(R.id.single_user_battery);
        mFuel = view.findViewById(R.id.single_user_fuel);
        mAddress = view.findViewById(R.id.single_user_address);
        mInfo = view.findViewById(R.id.single_user_info);

        mInfo.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MapsTrackingActivity.class);
            // The tracking screen receives the same record, including any address that getAddress
            // has already stored in it.
            intent.putExtra("data", mSingleUser);
            startActivity(intent);
            getActivity().overridePendingTransition(0,0);
        });

    }
    /**
     * The record goes into the arguments under "USER" instead of a constructor argument, so the
     * framework can recreate the fragment with its record later.
     */
    public static Fragment newInstance(ResponseUserList.D d) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER", d);
        SingleUser fragment = new SingleUser();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must have been set through newInstance; without them getArguments returns
        // null.
        mSingleUser = (ResponseUserList.D) getArguments().getSerializable("USER");
    }

    private void getAddress(double lat, double lng) {
        Apig.instance().getAddress(lat, lng).enqueue(new Callback<Geocode>() {
            @Override
            public void onResponse(Call<Geocode> call, Response<Geocode> response) {
                // A reply is used only when it is successful, its status is "OK" and it has at
                // least one result. The first result's formatted address is then shown. Any other
                // reply, or a failure, leaves the address view as it was.
                if (response.isSuccessful() && response.body().getStatus().equals("OK")) {
                    if (response.body().getResults().size() > 0) {
                        String address = response.body().getResults().get(0).getFormatted_address();
                        mSingleUser.setAddress(address);
                        Spannable wordtoSpan = new SpannableString("ADDRESS: " + address);
                        // Both spans cover only the 7 characters of "ADDRESS", not the colon after
                        // it.
                        wordtoSpan.setSpan(new ForegroundColorSpan(mAddress.getResources().getColor(R.color.primaryText)), 0, "ADDRESS".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, "ADDRESS".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mAddress.setText(wordtoSpan);
                    }
                }
            }

            @Override
            public void onFailure(Call<Geocode> call, Throwable t) {

            }
        });
    }
}
