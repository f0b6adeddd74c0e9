/*
 * Gson mapping of the settings controls, each with a name, a label, a control type and a value.
 * setValue is the only setter, so an edit is kept on the entry that was loaded.
 */
package com.zalleza.Api.Model;

import java.util.ArrayList;

/**
 * Answer of GetSettings. ControlTypeId "1" is a value field, any other a switch.
 */
public class ResponseSettings {

    private ArrayList<D> d;

    public ArrayList<D> getD() {
        return d;
    }

    public class D {
        /**
         * The JSON key is kept verbatim because Gson matches keys to field names.
         */
        private String __type;

        private String ControlName;

        private String DisplayName;

        /**
         * Compared as text, so "1" and a number 1 in JSON both arrive as "1" only if Gson coerces
         * them; callers compare strings.
         */
        private String ControlTypeId;

        private String Value;

        public String get__type() {
            return __type;
        }

        public String getControlName() {
            return ControlName;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public String getControlTypeId() {
            return ControlTypeId;
        }

        public String getValue() {
            return Value;
        }

        /**
         * Lets an edited value replace the loaded one in place.
         */
        public void setValue(String Value) {
            this.Value = Value;
        }
    }
}
