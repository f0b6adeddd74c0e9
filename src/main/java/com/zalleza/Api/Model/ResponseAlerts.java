/*
 * Gson mapping of the alert list; each entry carries a type, a message and a date text that
 * callers must parse themselves.
 */
package com.zalleza.Api.Model;

import java.util.ArrayList;

/**
 * Answer of GetAlerts. DateTime is "/Date(millis+offset)/" text.
 */
public class ResponseAlerts {

    /**
     * Null if the answer lacks the key.
     */
    private ArrayList<D> d;

    public ArrayList<D> getD() {
        return d;
    }

    public class D {
        private String MType;

        private String AlertMessage;

        private String DateTime;

        public String getMType() {
            return MType;
        }

        public String getAlertMessage() {
            return AlertMessage;
        }

        public String getDateTime() {
            return DateTime;
        }
    }
}
