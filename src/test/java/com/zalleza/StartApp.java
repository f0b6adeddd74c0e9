/*
 * Runs the app's startup in Robolectric and prints each screen's visible text to standard output
 * instead of asserting. The tracking service starts first, and its addresses go into Firebase and
 * Apig.BASE_URL before any activity is built, so the first requests reach it. Robolectric records
 * started activities and shown dialogs without running them. After Login the code therefore polls
 * for either one, then builds the next activity itself from the recorded intent.
 */
package com.zalleza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.zalleza.Api.Apig;
import com.zalleza.Ui.SplashActivity;
import com.zalleza.Utils.Constant;
import com.zalleza.stubs.TrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as its host does: the stand-in services, then the launcher, SplashActivity.
 * Given -Dusername and -Dpassword it logs in and prints the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TrackingService service = TrackingService.start();
        FirebaseDatabase.getInstance().getReference("status").setValue(true);
        FirebaseDatabase.getInstance().getReference("baseUrl").setValue(service.baseUrl());
        Apig.BASE_URL = service.geocodeUrl();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused, so this advances its clock four seconds and runs whatever was
        // posted or delayed within them before the splash is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        print("SplashActivity", splash.getWindow().getDecorView());

        String username = System.getProperty("username");
        if (username != null) {
            ((EditText) splash.findViewById(R.id.username)).setText(username);
            ((EditText) splash.findViewById(R.id.password)).setText(System.getProperty("password", ""));
            findButton(splash.getWindow().getDecorView(), "Login").performClick();
            Intent next = null;
            Dialog dialog = null;
            // Up to 500 rounds of a 10 ms sleep and a looper idle, about five seconds; the sleep
            // gives background threads time to post results to the main thread. A dialog is
            // checked first when both appear in the same round.
            for (int i = 0; i < 500 && next == null && dialog == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
                dialog = ShadowDialog.getLatestDialog();
            }
            if (dialog != null) {
                print("Dialog", dialog.getWindow().getDecorView());
            } else if (next != null) {
                // The intent is only recorded, so the landing activity is created here from its
                // class name and the same intent.
                Activity landing = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // Waits up to five more seconds for Constant.mVehicles to be set, then idles once
                // more to run work posted after it.
                for (int i = 0; i < 500 && Constant.mVehicles == null; i++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                shadowOf(Looper.getMainLooper()).idle();
                print(landing.getClass().getSimpleName(), landing.getWindow().getDecorView());
            }
        }
        service.stop();
    }

    /**
     * Searches depth-first with children in order; the first button whose text matches, ignoring
     * case, wins, and null comes back when none does.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(text))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static void print(String title, View root) {
        System.out.println("=== " + title + " ===");
        printViews(root);
    }

    /**
     * A view that is not VISIBLE hides its whole subtree. EditText is a TextView, so typed fields
     * print too; buttons print in brackets.
     */
    private static void printViews(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println((view instanceof Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText().toString()));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printViews(((ViewGroup) view).getChildAt(i));
    }
}
