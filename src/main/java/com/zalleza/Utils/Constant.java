/*
 * Static cache of the last vehicle list fetched from the API.
 */
package com.zalleza.Utils;

import com.zalleza.Api.Model.ResponseUserList;

import java.util.ArrayList;

public class Constant {
    public static ArrayList<ResponseUserList.D> mVehicles;
}
