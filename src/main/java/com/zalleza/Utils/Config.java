/*
 * Holds the API base URL in one static field.
 */
package com.zalleza.Utils;

public class Config {
    public static String BASE_URL;
}
