/*
 * Declares the tracking service's endpoints as Retrofit calls. instance() builds a client that
 * converts JSON with Gson and posts enqueue callbacks to the main looper. Callers either enqueue
 * the returned Call or run execute() on their own thread.
 */
package com.zalleza.Api;

import android.os.Handler;
import android.os.Looper;

import com.zalleza.Api.Model.RequestSaveSettings;
import com.zalleza.Api.Model.RequestToken;
import com.zalleza.Api.Model.ResponseAlerts;
import com.zalleza.Api.Model.ResponseDeviceToken;
import com.zalleza.Api.Model.ResponseHistory;
import com.zalleza.Api.Model.ResponseLocation;
import com.zalleza.Api.Model.ResponseLogin;
import com.zalleza.Api.Model.ResponseSettings;
import com.zalleza.Api.Model.ResponseSettingsSave;
import com.zalleza.Api.Model.ResponseUserList;
import com.zalleza.Utils.Config;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The tracking service at Config.BASE_URL. Answers are delivered on the main thread, since every
 * callback touches views.
 */
public interface Api {

    /**
     * Builds a new client on every call and reads Config.BASE_URL at that moment, so changing the
     * URL affects only later instances. The callback executor applies to enqueue; execute() still
     * blocks on the calling thread.
     */
    static Api instance() {
        return new Retrofit.Builder()
                .baseUrl(Config.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(Api.class);
    }

    /**
     * Credentials travel as query parameters.
     */
    @GET("Login")
    Call<ResponseLogin> login(@Query("username") String username, @Query("password") String password);

    /**
     * Gson writes the request object's fields as JSON keys under their own names.
     */
    @POST("SaveDeviceToken")
    Call<ResponseDeviceToken> saveToken(@Body RequestToken request);

    /**
     * Role comes before user here, while getCurrentLocation takes user first; swapping the
     * arguments sends wrong ids.
     */
    @GET("GetTrackList")
    Call<ResponseUserList> getTrackList(@Query("roleId") String roleId, @Query("userId") String userId);

    /**
     * from and to are sent exactly as the caller formats them.
     */
    @GET("GetTrackingHistory")
    Call<ResponseHistory> getTrackingHistory(@Query("vehicleOID") String vehicleOID, @Query("from") String from, @Query("to") String to);

    /**
     * oid picks the vehicle whose latest report is wanted.
     */
    @GET("GetCurrentLocation")
    Call<ResponseLocation> getCurrentLocation(@Query("userId") String userId, @Query("roleId") String roleId, @Query("oid") String oid);

    @GET("GetAlerts")
    Call<ResponseAlerts> getAlerts(@Query("userId") String userId);

    @GET("GetSettings")
    Call<ResponseSettings> getSettings(@Query("orgId") String orgId);

    @POST("SaveSettings")
    Call<ResponseSettingsSave> saveSettings(@Body RequestSaveSettings request);
}
