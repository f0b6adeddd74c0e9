/*
 * Write-only pair of a setting's column name and its value, which Gson serializes as one entry of
 * the SaveSettings body.
 */
package com.zalleza.Api.Model;

/**
 * One setting sent by SaveSettings.
 */
public class MasterItems {

    private String ColumnName;

    private String Value;

    public void setColumnName(String ColumnName) {
        this.ColumnName = ColumnName;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
