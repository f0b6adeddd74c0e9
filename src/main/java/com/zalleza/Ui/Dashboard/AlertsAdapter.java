/*
 * Binds a list of alert records to RecyclerView rows showing type, formatted time and message, and
 * opens a dialog with the full alert when a row is tapped. onCreateViewHolder inflates row_alert,
 * and onBindViewHolder passes the item at that position to ViewHolder.bind. The holder keeps that
 * item for its click handler. The list is the caller's own instance, so changes made to it show
 * only after the caller notifies the adapter.
 */
package com.zalleza.Ui.Dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalleza.Api.Model.ResponseAlerts;
import com.zalleza.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.ViewHolder> {

    /**
     * The list is kept by reference, not copied; AlertsFragment clears and refills this same
     * instance and then calls notifyDataSetChanged.
     */
    private ArrayList<ResponseAlerts.D> mAlerts;

    public AlertsAdapter(ArrayList<ResponseAlerts.D> alerts) {
        mAlerts = alerts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alert, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mAlerts.get(position));
    }

    @Override
    public int getItemCount() {
        return mAlerts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitle;
        private TextView mDate;
        private TextView mMessage;

        /**
         * Holders are reused across positions, so this is reset on every bind and the dialog shows
         * whichever alert was bound last.
         */
        private ResponseAlerts.D alert;

        public ViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.row_alert_title);
            mDate = itemView.findViewById(R.id.row_alert_date);
            mMessage = itemView.findViewById(R.id.row_alert_message);

            itemView.setOnClickListener(this);
        }

        public void bind(ResponseAlerts.D alert) {
            this.alert = alert;

            mTitle.setText(alert.getMType());

            mDate.setText(formatDateTime(alert.getDateTime()));

            mMessage.setText(alert.getAlertMessage());
        }

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(v.getContext())
                    .setTitle(alert.getMType())
                    .setMessage(alert.getAlertMessage())
                    .setPositiveButton("Close", (dialog, which) -> {

                    })
                    .create()
                    .show();
        }
    }

    // Parses a "/Date(millis+offset)/" value and formats the millis part.
    private String formatDateTime(String dateTime) {
        // Example: "/Date(1700000000000+0530)/" becomes "1700000000000 0530", and the first part
        // is parsed; a "-0500" offset is split off the same way. The offset is dropped and the
        // time is shown in the device's default zone.
        long time = Long.parseLong(dateTime.replace("/Date(", "")
                .replace(")/", "")
                .replace("+", " ")
                .replaceAll("(?<=\\d)-", " ")
                .split(" ")[0]);

        // hh is a 12-hour hour with an AM/PM marker from "a", so 14:05 shows as 02:05 PM; month
        // names follow the default locale.
        DateFormat formatter = new SimpleDateFormat("dd MMM hh:mm a");
        return formatter.format(time);
    }

}
