/*
 * Write-only request body; Gson writes each field under its own name. Gson leaves out fields that
 * remain null, so a setter the caller skips drops that key from the body.
 */
package com.zalleza.Api.Model;

/**
 * Body of SaveDeviceToken: the messaging token of this device for the user.
 */
public class RequestToken {

    private String UserOID;

    private String DeviceKey;

    private String DeviceName;

    private String DeviceInfo;

    private String Action;

    public void setUserOID(String UserOID) {
        this.UserOID = UserOID;
    }

    public void setDeviceKey(String DeviceKey) {
        this.DeviceKey = DeviceKey;
    }

    public void setDeviceName(String DeviceName) {
        this.DeviceName = DeviceName;
    }

    public void setDeviceInfo(String DeviceInfo) {
        this.DeviceInfo = DeviceInfo;
    }

    public void setAction(String Action) {
        this.Action = Action;
    }
}
