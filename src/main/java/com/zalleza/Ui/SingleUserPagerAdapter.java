/*
 * Feeds a pager one SingleUser page per list entry, created on demand by getItem from the entry at
 * that position. The count is the list's current size, and the list is kept by reference rather
 * than copied.
 */
package com.zalleza.Ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalleza.Api.Model.ResponseUserList;

import java.util.ArrayList;

class SingleUserPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<ResponseUserList.D> data;

    public SingleUserPagerAdapter(@NonNull FragmentManager fm, ArrayList<ResponseUserList.D> data) {
        super(fm);
        this.data = data;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return SingleUser.newInstance(data.get(position));
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
