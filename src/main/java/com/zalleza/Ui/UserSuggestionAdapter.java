/*
 * Shows one row per entry with its driver name, over a list held by reference, so the caller's
 * changes appear after a notify call. The click listener is set once per holder and reads the
 * position at tap time, then passes the entry and that position to onSuggestionSelect.
 */
package com.zalleza.Ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.Callbacks.OnUserSelectListener;
import com.zalleza.R;

import java.util.ArrayList;

/**
 * A row per entry with its driver name; a tap hands the entry and its position on.
 */
public class UserSuggestionAdapter extends RecyclerView.Adapter<UserSuggestionAdapter.ViewHolder> {

    private final OnUserSelectListener mListener;
    /**
     * The caller's own list, read both for binding and on tap.
     */
    private final ArrayList<ResponseUserList.D> mUsers;

    public UserSuggestionAdapter(OnUserSelectListener listener, ArrayList<ResponseUserList.D> users) {
        mListener = listener;
        mUsers = users;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_suggestion, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name is bound here; the tap handler is wired once in the holder.
        holder.mName.setText(mUsers.get(position).getDriverName());
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;

        public ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.row_suggestion_name);
            itemView.setOnClickListener(v -> {
                // Read at click time, so a recycled holder reports the row it now shows.
                int position = getAdapterPosition();
                mListener.onSuggestionSelect(mUsers.get(position), position);
            });
        }
    }
}
