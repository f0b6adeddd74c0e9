/*
 * Gson mapping of one day's history: a summary of times and distances, plus the list of points. It
 * and its summary class are Serializable, so Java serialization of the whole object succeeds only
 * if every nested type is Serializable too.
 */
package com.zalleza.Api.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day's history: A is the summary, B the points. Serializable, as it travels as an extra.
 */
public class HistoryData implements Serializable {

    /**
     * Field and type share the name A; Gson matches the JSON key to the field name.
     */
    private A A;

    private ArrayList<B> B;

    public A getA() {
        return A;
    }

    public ArrayList<B> getB() {
        return B;
    }

    /**
     * Static, so serializing it needs no enclosing HistoryData instance.
     */
    public static class A implements Serializable {
        private String RUN_Time;

        private String STOP_Time;

        private String IDLE_Time;

        private String ClosingKM;

        private String CurrentKM;

        private String DistanceTravelled;

        public String getRUN_Time() {
            return RUN_Time;
        }

        public String getSTOP_Time() {
            return STOP_Time;
        }

        public String getIDLE_Time() {
            return IDLE_Time;
        }

        public String getClosingKM() {
            return ClosingKM;
        }

        public String getCurrentKM() {
            return CurrentKM;
        }

        public String getDistanceTravelled() {
            return DistanceTravelled;
        }

        /**
         * Text form of all six summary fields, for logging.
         */
        @Override
        public String toString() {
            return "ClassPojo [RUN_Time = " + RUN_Time + ", STOP_Time = " + STOP_Time + ", IDLE_Time = " + IDLE_Time + ", ClosingKM = " + ClosingKM + ", CurrentKM = " + CurrentKM + ", DistanceTravelled = " + DistanceTravelled + "]";
        }
    }
}
