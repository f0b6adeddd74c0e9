/*
 * Serves as a parent activity that wraps every subclass layout in a shared frame holding a
 * slide-down message banner and a progress overlay. setContentView must run before message,
 * showProgress, hideProgress or any connectivity banner, since it is what finds those views. A
 * connectivity receiver registered in onCreate and removed in onDestroy drives the banner for the
 * activity's life. getPermission and onRequestPermissionsResult share one stored callback, so an
 * answer reaches whichever callback was set last.
 */
package com.zalleza.Ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalleza.R;

public class BaseActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSION = 3004;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Milliseconds a banner shown through messageVisiblity(true) stays down before mRunnable
     * slides it away.
     */
    private static int DURATION = 3000;
    private Handler mHandler = new Handler();
    /**
     * One shared instance, so removeCallbacks can cancel a hide that is still pending.
     */
    private Runnable mRunnable = () -> {
        messageVisiblity(false);
    };
    private TextView messageView;
    private FrameLayout mProgress;
    /**
     * Set only after an offline notice, so an online broadcast at startup shows nothing; it is
     * never reset, so every later online broadcast shows "Connected".
     */
    private boolean canShow = false;
    /**
     * A single slot that each getPermission call overwrites.
     */
    RequestPermissionAction onPermissionCallBack;
    public interface RequestPermissionAction {
        void permissionGranted();

        void permissionDenied();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay paired with the unregisterReceiver in onDestroy, since unregistering a
        // receiver that was never registered throws.
        registerReceiver(mNetwork, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetwork);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, then the subclass layout is attached inside its rootContainer,
        // so subclasses get the banner and overlay without declaring them.
        FrameLayout root = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
        getLayoutInflater().inflate(layoutResID, root.findViewById(R.id.rootContainer), true);
        super.setContentView(root);
        messageView = findViewById(R.id.app_message);
        mProgress = findViewById(R.id.global_progress_container);
        // Passing null still makes the overlay clickable, so it swallows taps meant for views
        // beneath it while visible.
        mProgress.setOnClickListener(null);
        // Hidden once laid out, when its height is known, unless a message has taken it by then.
        messageView.post(() -> {
            if (messageView.length() == 0) messageVisiblity(false);
        });
    }

    /**
     * Hiding moves the banner up by its own height; showing cancels a pending hide and schedules a
     * new one, so a message at 0 ms followed by another at 2000 ms stays until 5000 ms.
     */
    private void messageVisiblity(boolean show) {
        if (!show)
            messageView.animate().translationY(-messageView.getHeight()).setDuration(300);
        else {
            mHandler.removeCallbacks(mRunnable);
            messageView.animate().translationY(0).setDuration(300);
            mHandler.postDelayed(mRunnable, DURATION);
        }
    }

    public void message(String message, boolean success) {
        messageView.setText(message);
        if (success)
            messageView.setBackgroundColor(Color.GREEN);
        else
            messageView.setBackgroundColor(Color.RED);

        messageVisiblity(true);
    }

    /**
     * Func return online status
     *
     * @param context calling context
     */
    private boolean isOnline(Context context) {
        // A null ConnectivityManager surfaces here as a NullPointerException and is reported as
        // offline.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    BroadcastReceiver mNetwork = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setNetworkMessage(isOnline(context));
        }
    };

    /**
     * The offline notice slides in with no hide scheduled, while the online notice goes through
     * messageVisiblity and hides after DURATION.
     */
    private void setNetworkMessage(boolean isNetworkAvailable) {
        if (isNetworkAvailable) {
            if (canShow) {
                messageView.setText("Connected to internet.");
                messageView.setBackgroundColor(Color.GREEN);
                messageVisiblity(true);
            }
        } else {
            messageView.setText("Not connected to internet.");
            messageView.setBackgroundColor(Color.RED);
            canShow = true;
            messageView.animate().translationY(0).setDuration(300);
        }
    }

    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    /**
     * True only when every listed permission is granted, and for an empty array; before Android M
     * permissions are granted at install, so it returns true.
     */
    private boolean checkPermission(Activity context, String[] permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String s : permission) {
                if (ContextCompat.checkSelfPermission(context, s) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * @param context            current Context from where to permission request if needed.
     * @param permissions        Array of permission string like
     *                           <li>Manifest.permission.CAMERA</li>
     * @param onPermissionAction Callback for updating ui if permission granted and denied
     */
    public void getPermission(Activity context, String[] permissions, RequestPermissionAction onPermissionAction) {
        // Stored before the check so onRequestPermissionsResult can reach it once the user
        // answers.
        this.onPermissionCallBack = onPermissionAction;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission(context, permissions)) {
                // Returns without calling back; the answer arrives later through
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(context, permissions, REQUEST_PERMISSION);
                return;
            }
        }

        // Reached at once when nothing needs asking; a null callback is allowed.
        if (onPermissionAction != null) onPermissionAction.permissionGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted permission request delivers no results
        if (grantResults.length == 0) return;
        // Only the first result decides: requesting two permissions with results [GRANTED, DENIED]
        // calls permissionGranted.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The request code gates only this log line; the callback runs for any request code.
            if (REQUEST_PERMISSION == requestCode) {
                System.out.println("REQUEST_READ_SMS_PERMISSION Permission Granted");
            }
            if (onPermissionCallBack != null) onPermissionCallBack.permissionGranted();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (onPermissionCallBack != null) onPermissionCallBack.permissionDenied();
        }
    }
}
