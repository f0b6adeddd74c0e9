/*
 * Callback for a picked D record; the suggestion form also passes its list position.
 */
package com.zalleza.Callbacks;

import com.zalleza.Api.Model.ResponseUserList;

public interface OnUserSelectListener {
    void onSelect(ResponseUserList.D user);

    void onSuggestionSelect(ResponseUserList.D user, int selectedPosition);
}
