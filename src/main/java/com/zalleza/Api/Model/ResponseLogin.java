package com.zalleza.Api.Model;

/**
 * Login answer. d holds the user record as JSON text, or "invalid" for bad credentials.
 */
public class ResponseLogin {

    private String d;

    public String getD() {
        return d;
    }

    /**
     * The user record stored at login and read back by the screens.
     */
    public class D {
        private String UserId;

        private String RoleId;

        private String DisplayName;

        private String OrgID;

        private String BelowSpeed;

        private String AboveSpeed;

        public String getUserId() {
            return UserId;
        }

        public String getRoleId() {
            return RoleId;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public String getOrgID() {
            return OrgID;
        }

        public String getBelowSpeed() {
            return BelowSpeed;
        }

        public String getAboveSpeed() {
            return AboveSpeed;
        }
    }
}
