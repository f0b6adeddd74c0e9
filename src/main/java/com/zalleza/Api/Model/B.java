/*
 * Gson mapping of a single trip point. Every field is text with a read-only getter, so readers
 * parse numbers themselves, and a key missing from the JSON leaves its field null.
 */
package com.zalleza.Api.Model;

import java.io.Serializable;

/**
 * One recorded point of a trip. Datetime is epoch milliseconds as text, TS the readable time.
 */
public class B implements Serializable {

    private String Lat;

    private String Long;

    private String Speed;

    private String Datetime;

    private String TS;

    private String Odometer;

    private String Ignition;

    private String GSM;

    private String BatteryV;

    private String SAT;

    public String getLat() {
        return Lat;
    }

    public String getLong() {
        return Long;
    }

    public String getSpeed() {
        return Speed;
    }

    public String getDatetime() {
        return Datetime;
    }

    public String getTS() {
        return TS;
    }

    public String getOdometer() {
        return Odometer;
    }

    public String getIgnition() {
        return Ignition;
    }

    public String getGSM() {
        return GSM;
    }

    public String getBatteryV() {
        return BatteryV;
    }

    public String getSAT() {
        return SAT;
    }
}
