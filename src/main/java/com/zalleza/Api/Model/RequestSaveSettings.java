package com.zalleza.Api.Model;

import java.util.ArrayList;

/**
 * Body of SaveSettings: OID is the user id, MasterItems the values to keep.
 */
public class RequestSaveSettings {

    private String OID;

    private ArrayList<MasterItems> MasterItems;

    public void setOID(String OID) {
        this.OID = OID;
    }

    public void setMasterItems(ArrayList<MasterItems> MasterItems) {
        this.MasterItems = MasterItems;
    }
}
