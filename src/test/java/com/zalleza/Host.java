package com.zalleza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.zalleza.Api.Api;
import com.zalleza.Api.Apig;
import com.zalleza.Utils.Config;
import com.zalleza.Utils.Constant;
import com.zalleza.Utils.Preference;
import com.zalleza.stubs.TrackingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared test setup: a fresh service stand-in per test, Firebase filled as the start does, and
 * the app's static state reset.
 */
public final class Host {
    public static TrackingService service;

    public static void start() throws Exception {
        if (service != null) service.stop();
        service = TrackingService.start();
        FirebaseDatabase.reset();
        FirebaseDatabase.getInstance().getReference("status").setValue(true);
        FirebaseDatabase.getInstance().getReference("baseUrl").setValue(service.baseUrl());
        Config.BASE_URL = service.baseUrl();
        Apig.BASE_URL = service.geocodeUrl();
        Constant.mVehicles = null;
        new Preference(RuntimeEnvironment.getApplication()).clear();
    }

    /** Logs in through the service and stores the user, as the login screen does. */
    public static void login(String username, String password) throws Exception {
        Preference.with(RuntimeEnvironment.getApplication())
                .setUser(Api.instance().login(username, password).execute().body().getD());
    }

    /** Idles the main looper until done holds, waiting at most 10 s for network answers. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Title and message of the dialog on screen, or null. */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + ": "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }
}
