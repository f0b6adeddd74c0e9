/*
 * Lists vehicles in a RecyclerView, narrowed by filter text matched without regard to case against
 * driver name or registration number. The Filter only lowercases and stores that text in mQuery
 * and then asks for a full rebind. Count and binding both read shown(), which rebuilds the
 * matching sublist from the caller's list on every call. Each row colours its speed by the two
 * thresholds given at construction, and a tap passes the row's bound vehicle to the listener.
 */
package com.zalleza.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.Callbacks.OnUserSelectListener;
import com.zalleza.R;
import com.zalleza.Utils.Utils;

import java.util.ArrayList;

/**
 * Vehicle rows with speed coloured by band. Shows the caller's list itself, narrowed by the last
 * filter text, so the caller refills it and calls notifyDataSetChanged.
 */
public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.ViewHolder> implements Filterable {

    /**
     * Receives onSelect from row taps; it is not called while binding.
     */
    private final OnUserSelectListener mListener;
    /**
     * Held as given and never copied, so the caller's edits show after it calls
     * notifyDataSetChanged.
     */
    private final ArrayList<ResponseUserList.D> mVehicles;
    /**
     * Filter text, already lowercased by performFiltering; empty means every vehicle is shown,
     * which is the state before any filtering.
     */
    private String mQuery = "";
    /**
     * Speed limits in km/h, handed unchanged to Utils.getSpeedColor as its below and above bounds.
     */
    private final int belowDistance, aboveDistance;

    public TrackListAdapter(OnUserSelectListener listener, ArrayList<ResponseUserList.D> vehicles, int belowDistance, int aboveDistance) {
        mListener = listener;
        mVehicles = vehicles;
        this.belowDistance = belowDistance;
        this.aboveDistance = aboveDistance;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_track, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position indexes the filtered sublist, which matches getItemCount only while the list
        // and query stay unchanged between the two calls.
        holder.bind(shown().get(position));
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    /**
     * Keeps the source order. For example, the query "b1" keeps registration "AB12", because its
     * lowercased form "ab12" contains "b1".
     */
    private ArrayList<ResponseUserList.D> shown() {
        ArrayList<ResponseUserList.D> found = new ArrayList<>();
        for (ResponseUserList.D d : mVehicles) {
            // An empty query short-circuits here, so contains is not called for that vehicle.
            if (mQuery.isEmpty() || contains(d.getDriverName(), mQuery) || contains(d.getRegistrationNo(), mQuery))
                found.add(d);
        }
        return found;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Lowercasing the query once here leaves contains to lowercase only the value.
                results.values = constraint.toString().toLowerCase();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android runs publishResults on the main thread, so mQuery changes on the same
                // thread that binds rows.
                mQuery = (String) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String value, String text) {
        // Substring test that ignores case only because text arrives lowercased; it uses the
        // default locale.
        return value.toLowerCase().contains(text);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mRegistration, mDriver, mSpeed, mTime;
        /**
         * Set on each bind, so a recycled holder reports the row it now shows.
         */
        private ResponseUserList.D vehicle;

        public ViewHolder(View itemView) {
            super(itemView);
            mRegistration = itemView.findViewById(R.id.row_track_registration);
            mDriver = itemView.findViewById(R.id.row_track_driver);
            mSpeed = itemView.findViewById(R.id.row_track_speed);
            mTime = itemView.findViewById(R.id.row_track_time);
            itemView.setOnClickListener(this);
        }

        void bind(ResponseUserList.D d) {
            vehicle = d;
            mRegistration.setText(d.getRegistrationNo());
            mDriver.setText(d.getDriverName());
            // Raw speed text plus a unit, for example "45 km/h".
            mSpeed.setText(d.getSpeed() + " km/h");
            // The speed text is parsed as an int. With limits 40 and 80, "45" falls above 40 and
            // at most 80, so it takes the in-band colour.
            mSpeed.setTextColor(Utils.getSpeedColor(itemView.getContext(), d.getSpeed(), belowDistance, aboveDistance));
            mTime.setText(d.getTime_Stamp());
        }

        @Override
        public void onClick(View v) {
            mListener.onSelect(vehicle);
        }
    }
}
