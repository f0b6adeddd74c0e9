/*
 * Gson mapping of a reverse geocoding answer, a status plus a list whose entries expose only the
 * formatted address; Gson ignores all other keys in each result.
 */
package com.zalleza.Api.Model;

import java.util.ArrayList;

/**
 * Reverse geocoding answer: status "OK" with results, or "ZERO_RESULTS".
 */
public class Geocode {

    private String status;

    private ArrayList<Results> results;

    public String getStatus() {
        return status;
    }

    public ArrayList<Results> getResults() {
        return results;
    }

    public class Results {
        private String formatted_address;

        public String getFormatted_address() {
            return formatted_address;
        }
    }
}
