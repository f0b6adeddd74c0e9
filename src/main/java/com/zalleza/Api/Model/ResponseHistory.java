package com.zalleza.Api.Model;

/**
 * Answer of GetTrackingHistory; d holds HistoryData as JSON text.
 */
public class ResponseHistory {

    private String d;

    public String getD() {
        return d;
    }
}
