/*
 * Gson mapping of a current location answer. Every reading, numeric or not, is kept as text with a
 * read-only getter, and a key the answer lacks leaves its field null.
 */
package com.zalleza.Api.Model;

import java.util.ArrayList;

/**
 * Answer of GetCurrentLocation; d holds the vehicle's latest report as its only entry.
 */
public class ResponseLocation {

    /**
     * Null if the answer has no d key; an empty list means no report came back.
     */
    private ArrayList<D> d;

    public ArrayList<D> getD() {
        return d;
    }

    public class D {
        private String IMEINumber;

        /**
         * Text, so it must be parsed to a double before Apig.getAddress, which takes doubles.
         */
        private String Latitude;

        private String Longitude;

        /**
         * Utils.getSpeedColor parses speed with Integer.parseInt, so only whole-number text can be
         * coloured there.
         */
        private String Speed;

        private String Course;

        private String BatteryV;

        private String GSM;

        private String Ignition;

        private String SAT;

        /**
         * Report time exactly as the service formats it; the same text form is shown in list rows.
         */
        private String Time_Stamp;

        private String CurrentKM;

        private String RUNHRs;

        private String FuelLevel;

        public String getIMEINumber() {
            return IMEINumber;
        }

        public String getLatitude() {
            return Latitude;
        }

        public String getLongitude() {
            return Longitude;
        }

        public String getSpeed() {
            return Speed;
        }

        public String getCourse() {
            return Course;
        }

        public String getBatteryV() {
            return BatteryV;
        }

        public String getGSM() {
            return GSM;
        }

        public String getIgnition() {
            return Ignition;
        }

        public String getSAT() {
            return SAT;
        }

        public String getTime_Stamp() {
            return Time_Stamp;
        }

        public String getCurrentKM() {
            return CurrentKM;
        }

        public String getRUNHRs() {
            return RUNHRs;
        }

        public String getFuelLevel() {
            return FuelLevel;
        }
    }
}
