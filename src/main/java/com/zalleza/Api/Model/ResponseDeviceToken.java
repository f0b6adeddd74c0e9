package com.zalleza.Api.Model;

/**
 * Answer of SaveDeviceToken; d is a short result text.
 */
public class ResponseDeviceToken {

    private String d;
}
