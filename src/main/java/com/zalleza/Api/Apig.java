/*
 * Reverse geocoding client. instance() wraps a private Retrofit service built from the static
 * BASE_URL, and getAddress turns two coordinates into the single "lat,lng" query that the endpoint
 * takes.
 */
package com.zalleza.Api;

import android.os.Handler;
import android.os.Looper;

import com.zalleza.Api.Model.Geocode;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Reverse geocoding: turns a position into an address.
 */
public class Apig {

    /**
     * Base address of the geocoding service.
     */
    public static String BASE_URL = "https://maps.googleapis.com/maps/api/";

    /**
     * Private, so callers reach the endpoint only through getAddress and its formatting.
     */
    private interface Service {
        @GET("geocode/json")
        Call<Geocode> geocode(@Query("latlng") String latlng);
    }

    private final Service mService;

    private Apig(Service service) {
        mService = service;
    }

    /**
     * Reads BASE_URL at call time, so reassigning it redirects only instances built afterwards.
     */
    public static Apig instance() {
        return new Apig(new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(Service.class));
    }

    public Call<Geocode> getAddress(double latitude, double longitude) {
        // Joins the doubles' text forms with a comma, for example 13.05 and 80.27 become
        // "13.05,80.27".
        return mService.geocode(latitude + "," + longitude);
    }
}
