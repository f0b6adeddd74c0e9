/*
 * Stores the logged-in user's JSON, a login flag, the last login, a token with its updated flag,
 * and a base URL in a private preferences file. Access goes through a lazily created shared
 * instance. Each setter commits synchronously, so the value is on disk before the setter returns.
 */
package com.zalleza.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over the "Zalleza" preferences file. All state is static, so every instance reads and
 * writes the same file.
 */
public class Preference {
    /**
     * Created by the first with() call; later calls return it and ignore the context they pass.
     */
    private static Preference mPreference;

    protected static Context mContext;
    protected static SharedPreferences mPref;
    protected static SharedPreferences.Editor mEditor;

    private static final String KEY_USER_LOGIN = "KEY_USER_LOGIN";
    private static final String KEY_USER_DATA = "KEY_USER_DATA";
    private static final String KEY_LAST_LOGIN = "KEY_LAST_LOGIN";
    private static final String KEY_BASE_URL = "BASE_URL";
    private static final String KEY_TOKEN = "TOKEN";
    private static final String KEY_TOKEN_UPDATED = "TOKEN_UPDATED";
    private static final String DATA_FILE = "Zalleza";

    /**
     * Calling this constructor directly also replaces the static preferences and editor that every
     * instance uses.
     */
    public Preference(Context ctx) {
        mContext = ctx;
        mPref = mContext.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
        mEditor = mPref.edit();
    }

    public static Preference with(Context ctx) {
        if (mPreference == null) {
            mPreference = new Preference(ctx);
        }
        return mPreference;
    }

    /**
     * Removes every key, including the login flag, the token and the base URL. It returns false
     * only when commit throws; the boolean that commit itself returns is not checked.
     */
    public boolean clear() {
        try {
            mEditor.clear().commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // isLogin

    public boolean isUserLoggedIn() {
        return mPref.getBoolean(KEY_USER_LOGIN, false);
    }

    // User Info
    public void setUser(String userData) {
        // The user data and the login flag are written in one commit, so isUserLoggedIn is true as
        // soon as a user is stored.
        mEditor.putString(KEY_USER_DATA, userData);
        mEditor.putBoolean(KEY_USER_LOGIN, true);
        mEditor.commit();
    }

    public String getUser() {
        // Returns null when no user is stored, and VehiclesFragment treats that as logged out.
        return mPref.getString(KEY_USER_DATA, null);
    }


    public void setLastLogin(String date) {
        mEditor.putString(KEY_LAST_LOGIN, date);
        mEditor.commit();
    }

    public String getLastLogin() {
        return mPref.getString(KEY_LAST_LOGIN, null);
    }


    public void setToken(String token) {
        mEditor.putString(KEY_TOKEN, token);
        mEditor.commit();
    }

    public String getToken() {
        return mPref.getString(KEY_TOKEN, null);
    }


    public void setTokenUpdated(boolean updated) {
        mEditor.putBoolean(KEY_TOKEN_UPDATED, updated);
        mEditor.commit();
    }

    public boolean isTokenUpdated() {
        return mPref.getBoolean(KEY_TOKEN_UPDATED, false);
    }


    public void setBaseUrl(String url) {
        mEditor.putString(KEY_BASE_URL, url);
        mEditor.commit();
    }

    public String getBaseUrl() {
        // Falls back to an empty string rather than null, so callers get a non-null value.
        return mPref.getString(KEY_BASE_URL, "");
    }


}
