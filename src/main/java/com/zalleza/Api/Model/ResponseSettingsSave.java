package com.zalleza.Api.Model;

/**
 * Answer of SaveSettings; Result says how the save went.
 */
public class ResponseSettingsSave {

    private D d;

    public D getD() {
        return d;
    }

    public class D {
        private String Result;

        public String getResult() {
            return Result;
        }
    }
}
