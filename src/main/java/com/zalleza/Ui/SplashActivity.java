/*
 * Shows a splash screen, then either opens LandingActivity for a user already logged in or reveals
 * a login form. While open it listens to the Firebase "baseUrl" value and copies each new value
 * into preferences and Config.BASE_URL for API calls. A successful login stores the user and
 * last-login time, forwards any notification title and body from the launch intent, and starts
 * LandingActivity. It also fetches the FCM token asynchronously and registers it with the server.
 * The splash delay is a Runnable posted in onResume and removed in onPause.
 */
package com.zalleza.Ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalleza.Api.Api;
import com.zalleza.Api.Model.RequestToken;
import com.zalleza.Api.Model.ResponseDeviceToken;
import com.zalleza.Api.Model.ResponseLogin;
import com.zalleza.R;
import com.zalleza.Utils.Config;
import com.zalleza.Utils.DialogUtils;
import com.zalleza.Utils.NetworkUtils;
import com.zalleza.Utils.Preference;
import com.zalleza.Utils.Utils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    private Handler mHandler = new Handler();
    /**
     * Delay in milliseconds before mRunnable runs, measured from each onResume.
     */
    private final int DURATION = 3000;
    private LinearLayout mAuthContainer;
    private EditText edtUsername, edtPassword;

    private FrameLayout lytProgress;
    private LinearLayout lytLogoContainer;

    /**
     * Notification text taken from the intent by handleIntent and passed on to LandingActivity
     * after login.
     */
    private String title;
    private String body;

    /**
     * HH is the 24-hour hour, so a last-login time of 14:05 is stored as 14:05.
     */
    private SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Only checked after the delay, so a logged-in user still sees the splash for DURATION
            // before being forwarded.
            if (Preference.with(SplashActivity.this).isUserLoggedIn()) {

                startActivity(new Intent(SplashActivity.this, LandingActivity.class));
                finish();

            } else {
                // Shrinks the logo and then shows the login form.
                scale();
                mAuthContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    private DatabaseReference mBase;
    private FirebaseDatabase mDatabase;
    private ValueEventListener mBaseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViews();
        // handleIntent runs before any login can start, so title and body are already set when the
        // login callback reads them.
        handleIntent(getIntent());

        fetchBaseURL();
    }

    /**
     * addValueEventListener stays attached until onDestroy, so each later change to "baseUrl" is
     * stored and applied as well. A null value leaves the previous URL in place.
     */
    private void fetchBaseURL(){

        // Created on the first call and reused after that.
        if(mDatabase == null){
            mDatabase = FirebaseDatabase.getInstance();
            mBase = mDatabase.getReference("baseUrl");
        }

        mBase.addValueEventListener(mBaseListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String base = snapshot.getValue(String.class);
                if(base != null){
                    Preference.with(SplashActivity.this).setBaseUrl(base);
                    // Config.BASE_URL is read back from preferences so it matches the stored
                    // value.
                    Config.BASE_URL = Preference.with(SplashActivity.this).getBaseUrl();
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }

    private void findViews() {
        mAuthContainer = findViewById(R.id.authContainer);
        edtUsername    = findViewById(R.id.username);
        edtPassword    = findViewById(R.id.password);

        lytProgress = findViewById(R.id.progress);
        lytLogoContainer = findViewById(R.id.logoContainer);

        // Setting a listener, even null, makes the overlay clickable, so it takes taps meant for
        // the form behind it while the progress is visible.
        lytProgress.setOnClickListener(null);
    }

    // to make the scale animation on login view.
    private void scale() {
        // Scales from full size to 70% about the container's centre, given in pixels; a
        // 400-pixel-wide container gets a pivot X of 200. setFillAfter keeps the shrunken size
        // after the 300 ms run.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.7f, 1.0f,
                0.7f, lytLogoContainer.getWidth() / 2f, lytLogoContainer.getHeight() / 2f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setInterpolator(this,
                android.R.interpolator.accelerate_decelerate);
        scaleAnimation.setFillAfter(true);
        lytLogoContainer.startAnimation(scaleAnimation);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Scale Started
                Log.d("ScaleActivity", "Scale started...");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Scale Ended!
                Log.d("ScaleActivity", "Scale ended...");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Takes a View so it can be used as a click handler; the fields are not trimmed, so a single
     * space counts as a non-empty value.
     */
    public void login(View v) {
        Utils.hideKeyboard(SplashActivity.this);
        String username = edtUsername.getText().toString();
        String password = edtPassword.getText().toString();

        if (username.length() > 0 && password.length() > 0) {
            login(username, password);
        } else {
            DialogUtils.dialog(this,
                    "Failed",
                    "Username and password should not be empty.");
        }
    }


    private void login(String username, String password) {

        if (NetworkUtils.isInternetAvailable(SplashActivity.this)) {

            // Falls back to a fixed service URL when no Firebase value has been applied yet.
            if(Config.BASE_URL == null){
                Config.BASE_URL = "https://tracking.example/GpsService/GService.svc/";
            }

            // The progress overlay stays visible on success because the activity finishes; every
            // other path hides it again.
            lytProgress.setVisibility(View.VISIBLE);

            Api.instance().login(username, password).enqueue(new Callback<ResponseLogin>() {
                @Override
                public void onResponse(Call<ResponseLogin> call, Response<ResponseLogin> response) {
                    if (response.isSuccessful()) {
                        // A d value equal to "invalid" is treated as rejected credentials; any
                        // other value is stored as the user record that later code parses with
                        // Gson.
                        if (!response.body().getD().equals("invalid")) {

                            Preference.with(SplashActivity.this).setUser(response.body().getD());
                            Preference.with(SplashActivity.this).setLastLogin(
                                    mDateTimeFormat.format(Calendar.getInstance().getTime()));

                            Intent intent = new Intent(SplashActivity.this, LandingActivity.class);

                            // Extras are forwarded only when both title and body are present.
                            if (title != null && body != null) {
                                intent.putExtra("notification_title", title);
                                intent.putExtra("notification_body", body);
                            }

                            // The token request completes asynchronously, so registration runs
                            // apart from the screen change below; setDeviceToken reads the user
                            // stored just above.
                            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                                if (!task.isSuccessful()) {
                                    Log.w("Token", "Fetching FCM registration token failed", task.getException());
                                    return;
                                }

                                String token = task.getResult();

                                Log.d("Token", "FCM registration token received");

                                setDeviceToken(token);
                            });

                            startActivity(intent);
                            finish();
                        } else {
                            lytProgress.setVisibility(View.GONE);
                            DialogUtils.dialog(SplashActivity.this,
                                    "Authentication Failed.",
                                    "Invalid credentials. Enter a valid credentials and try again.");
                        }
                    } else {
                        // Non-2xx responses show the Response's string form, which carries the
                        // status code and message.
                        lytProgress.setVisibility(View.GONE);
                        DialogUtils.dialog(SplashActivity.this,
                                "Failed",
                                response.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseLogin> call, Throwable t) {
                    // Network or conversion errors show the Throwable's string form.
                    lytProgress.setVisibility(View.GONE);
                    DialogUtils.dialog(SplashActivity.this,
                            "Failed",
                            t.toString());
                }
            });

        } else {
            DialogUtils.dialog(SplashActivity.this,
                    "Connection not found.",
                    "No Internet connection found. Connect and try again");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Posting on each resume restarts the full delay after the activity returns to the
        // foreground.
        mHandler.postDelayed(mRunnable, DURATION);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback stops the runnable from starting LandingActivity or animating
        // while the activity is not in the foreground.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener added in fetchBaseURL so baseUrl changes stop reaching this
        // activity.
        mBase.removeEventListener(mBaseListener);
    }


    // parse the intent while opening the app from the notification.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because handleIntent reads getIntent(), not its parameter.
        setIntent(intent);
        System.out.println("FCM newinten");
        handleIntent(intent);
    }

    /**
     * Called from onCreate for a cold start and from onNewIntent; title and body stay null when
     * the intent carries none.
     */
    private void handleIntent(Intent intent) {

        title = getIntent().getStringExtra("notification_title");
        body = getIntent().getStringExtra("notification_body");

    }

    // need to set the device token and send to the server.
    private void setDeviceToken(String token) {
        Log.d("FCM", "Refreshed token received");

        // Registration happens only when the network is up and the stored user JSON parses to a
        // non-null user; Gson returns null for null input.
        if (NetworkUtils.isInternetAvailable(getApplicationContext())) {
            String userDetails = Preference.with(getApplicationContext()).getUser();
            ResponseLogin.D user = new Gson().fromJson(userDetails, ResponseLogin.D.class);

            if (user != null) {
                try {
                    String deviceInfo = Utils.getDeviceId(getApplicationContext());
                    RequestToken request = new RequestToken();
                    request.setUserOID(user.getUserId());
                    request.setDeviceKey(token);
                    // Manufacturer and model are joined with no separator.
                    request.setDeviceName(Build.MANUFACTURER + Build.MODEL);
                    request.setDeviceInfo(deviceInfo);
                    request.setAction("login");

                    Api.instance().saveToken(request).enqueue(new Callback<ResponseDeviceToken>() {
                        @Override
                        public void onResponse(Call<ResponseDeviceToken> call, Response<ResponseDeviceToken> response) {
                            // Only status 200 saves the token locally and sets the updated flag;
                            // any other outcome leaves both unchanged.
                            if (response.code() == 200) {
                                Toast.makeText(getApplicationContext(), "Token updated", Toast.LENGTH_LONG).show();
                                Preference.with(SplashActivity.this).setToken(token);
                                Preference.with(SplashActivity.this).setTokenUpdated(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseDeviceToken> call, Throwable t) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
