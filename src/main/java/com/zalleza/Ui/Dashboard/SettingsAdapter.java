/*
 * Shows each setting as a row with either a switch or a text field, chosen by its control type.
 * Edits are written back into the setting object and into the list passed in. That list is
 * SettingsFragment's own, which it later reads to build the save request. Values stay strings; a
 * switch stores "1" when on and "0" when off.
 */
package com.zalleza.Ui.Dashboard;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalleza.Api.Model.ResponseSettings;
import com.zalleza.R;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    /**
     * This is the caller's list instance, so changes made here are visible to the caller without
     * any copying.
     */
    private ArrayList<ResponseSettings.D> mSettings;

    public SettingsAdapter(ArrayList<ResponseSettings.D> settings) {
        mSettings = settings;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_settings, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mSettings.get(position));
    }

    @Override
    public int getItemCount() {
        return mSettings.size();
    }


    /**
     * Using the position as the view type gives every row its own type. RecyclerView only reuses a
     * holder for the same type, so a holder keeps serving one position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SwitchCompat mToggle;
        private LinearLayout mSecondContainer;
        private TextView mLabel;
        private EditText mValue;
        private ResponseSettings.D data;

        public ViewHolder(View itemView) {
            super(itemView);
            mToggle = itemView.findViewById(R.id.setting_switch);
            mSecondContainer = itemView.findViewById(R.id.setting_second_container);
            mLabel = itemView.findViewById(R.id.setting_label);
            mValue = itemView.findViewById(R.id.setting_value);
            // These listeners are registered once per holder and write into data, the item bound
            // last.
            mToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                data.setValue(isChecked ? "1" : "0");
                mSettings.set(getAdapterPosition(), data);
            });

            mValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    data.setValue(mValue.getText().toString());
                    mSettings.set(getAdapterPosition(), data);
                }
            });
        }

        /**
         * data is assigned before setText and setChecked run. Those calls can fire the listeners
         * above, which then write the bound value back into this same item rather than into the
         * previous one.
         */
        public void bind(ResponseSettings.D d) {
            data = d;
            // Control type "1" gets the text field; every other type gets the switch.
            if (d.getControlTypeId().equals("1")) {
                mSecondContainer.setVisibility(View.VISIBLE);
                mToggle.setVisibility(View.GONE);
                mValue.setText(d.getValue());
                System.out.println("Type: " + d.get__type());
                // Chooses the keyboard from the current value: "12.5" parses, giving
                // TYPE_CLASS_NUMBER, while "abc" gives TYPE_CLASS_TEXT.
                if (isNumeric(d.getValue())) {
                    mValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    mValue.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            } else {
                mToggle.setVisibility(View.VISIBLE);
                mSecondContainer.setVisibility(View.GONE);
                // The switch is on only for the exact value "1".
                mToggle.setChecked(d.getValue().equals("1"));
            }
            mToggle.setText(d.getDisplayName());
            mLabel.setText(d.getDisplayName());
        }

        /**
         * Returns true when Double.parseDouble accepts the string. A null value makes parseDouble
         * throw NullPointerException, which is caught and gives false.
         */
        public boolean isNumeric(String strNum) {
            try {
                Double.parseDouble(strNum);
            } catch (NumberFormatException | NullPointerException nfe) {
                return false;
            }
            return true;
        }

    }
}
