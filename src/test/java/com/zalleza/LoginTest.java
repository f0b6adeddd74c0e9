/*
 * Drives the splash screen's login form under Robolectric and checks what each outcome leaves
 * behind: a successful login, a stored login, a remote base URL and several failed logins. The
 * tests inspect Preference, started activities, toasts and dialogs. Each test starts from
 * Host.start(). openForm builds SplashActivity, waits, and requires the auth container to be
 * visible; only then does submit fill username and password and call login(null) directly. The
 * base URL test skips the form, writes the Firebase "baseUrl" reference, and reads Config.BASE_URL
 * and the stored preference back.
 */
package com.zalleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;
import com.zalleza.Api.Model.ResponseLogin;
import com.zalleza.Ui.LandingActivity;
import com.zalleza.Ui.SplashActivity;
import com.zalleza.Utils.Config;
import com.zalleza.Utils.Preference;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Set by openForm and read by submit and the assertions, so submit must only run after
     * openForm.
     */
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private SplashActivity openForm() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The form is checked only after 3000 ms of idling, so it must have become visible within
        // that time or the assertion fails.
        Host.idleFor(3000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.authContainer).getVisibility());
        return splash;
    }

    private void submit(String username, String password) {
        ((EditText) splash.findViewById(R.id.username)).setText(username);
        ((EditText) splash.findViewById(R.id.password)).setText(password);
        // login is called with a null View, so it must not read anything from the clicked view.
        splash.login(null);
    }

    @Test
    public void loginStoresUserOpensLandingAndSendsToken() throws Exception {
        openForm();
        submit("ravi", "ravi123");
        // Waiting on either condition ends the wait in both the start and the finish case, so the
        // assertion below is what tells them apart.
        Host.waitFor(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing());
        assertTrue(splash.isFinishing());
        Preference preference = Preference.with(RuntimeEnvironment.getApplication());
        assertTrue(preference.isUserLoggedIn());
        // The stored user is a JSON string; it must parse as ResponseLogin.D and keep the display
        // name from the server reply.
        assertEquals("Ravi Kumar", new Gson().fromJson(preference.getUser(), ResponseLogin.D.class).getDisplayName());
        // The token arrives asynchronously. Both the service-side token for key "2" and the
        // preference flag must be set before the values are compared.
        Host.waitFor(() -> Host.service.token("2") != null && preference.isTokenUpdated());
        assertEquals(Host.service.token("2"), preference.getToken());
        assertEquals("Token updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedLoginGoesStraightToLanding() throws Exception {
        // Host.login stores the credentials before the activity exists, so no form is filled and
        // the splash should route straight on.
        Host.login("ravi", "ravi123");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idleFor(3000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void remoteBaseUrlIsTakenFromFirebase() {
        // Nulling BASE_URL first means the assertions can only pass if the value came from the
        // database write below.
        Config.BASE_URL = null;
        Robolectric.buildActivity(SplashActivity.class).setup();
        FirebaseDatabase.getInstance().getReference("baseUrl").setValue("http://127.0.0.1:1/x/");
        Host.idleFor(10);
        assertEquals("http://127.0.0.1:1/x/", Config.BASE_URL);
        assertEquals("http://127.0.0.1:1/x/", Preference.with(RuntimeEnvironment.getApplication()).getBaseUrl());
    }

    @Test
    public void failedLoginsShowTheirDialogs() throws Exception {
        openForm();
        // An empty password is rejected before any request, so the dialog text is checked at once
        // without waiting.
        submit("ravi", "");
        assertEquals("Failed: Username and password should not be empty.", Host.dialog());
        submit("ravi", "wrong");
        // The wrong-password reply is asynchronous, so the dialog is polled; the login flag must
        // stay false afterwards.
        Host.waitFor(() -> Host.dialog().startsWith("Authentication Failed."));
        assertFalse(Preference.with(RuntimeEnvironment.getApplication()).isUserLoggedIn());
        // Removing the active network makes valid credentials fail with the connection dialog
        // instead of logging in.
        shadowOf((ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit("ravi", "ravi123");
        assertNotNull(Host.dialog());
        assertTrue(Host.dialog().startsWith("Connection not found."));
    }
}
