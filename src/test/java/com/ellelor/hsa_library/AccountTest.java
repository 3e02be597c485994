/*
 * Drives the account screens through Robolectric against a local backend. Each test launches the
 * app through Host, lets it run, logs out and opens ParseAccount. The helpers type into fields,
 * click views, advance the host and poll the shown texts. The tests rely on an existing account
 * "hiker" with a known password and email on the backend. They also rely on the backend writing
 * outgoing mail as files under /tmp.
 */
package com.ellelor.hsa_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Accounts against the local backend, after the app's real start: the map menu's account item
 * opens ParseAccount with a plain Intent; its buttons lead to sign-up and password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Host host = new Host();

    private void openAccount() throws Exception {
        // The app starts normally and gets time to finish its start-up before the account screen
        // opens; logOut makes every test begin signed out.
        Activity main = host.launch();
        host.run(2000);
        ParseUser.logOut();
        host.open(new Intent(main, ParseAccount.class));
    }

    private void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    private void click(int id) throws Exception {
        host.top().findViewById(id).performClick();
        // Each click is followed by a short run, so its handlers and any dialog take effect before
        // the next step.
        host.run(100);
    }

    /** Runs the app until the screen or a dialog shows the text, for at most ten seconds. */
    private void await(String text) throws Exception {
        // 50 rounds of 200 make up the ten seconds. The loop stops as soon as the text shows, and
        // the assert prints every shown text if it never does.
        for (int i = 0; i < 50 && !host.texts().contains(text); i++) {
            host.run(200);
        }
        assertTrue(host.texts().toString(), host.texts().contains(text));
    }

    private void ok() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive button of the most recently shown dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
    }

    @Test
    public void signUpThenLogInAndOut() throws Exception {
        // nanoTime makes the username new on every run, so sign-up never meets Username taken from
        // an earlier run.
        String name = "walker" + System.nanoTime();
        openAccount();
        click(AppResources.IdRes.btn_signup);
        assertEquals(ParseSignUp.class, host.top().getClass());
        type(AppResources.IdRes.username, name);
        type(AppResources.IdRes.password, "secret-1");
        type(AppResources.IdRes.signup_email, name + "@example.com");
        click(AppResources.IdRes.btn_signup);
        await("Account created");
        ok();
        // Logs out again so that the login below is tested on its own, not through any session
        // left by sign-up.
        ParseUser.logOut();

        host.open(new Intent(host.top(), ParseAccount.class));
        type(AppResources.IdRes.username, name);
        type(AppResources.IdRes.password, "secret-1");
        click(AppResources.IdRes.btn_login);
        await("Login successful");
        ok();
        assertTrue(host.texts().contains("You are currently logged in as " + name));
        // A fresh account must leave off-trail alerts off, unlike the trail owner in the
        // wrong-password test.
        assertFalse(Globals.getInstance().isOffTrailAlerts());

        // The same button logs out when someone is logged in, as the next two asserts check.
        click(AppResources.IdRes.btn_login);
        assertTrue(host.texts().contains("You are not currently logged in"));
        assertEquals(null, ParseUser.getCurrentUser());
    }

    @Test
    public void signUpRefusesTakenUsernameAndEmail() throws Exception {
        openAccount();
        click(AppResources.IdRes.btn_signup);
        // hiker already exists, so this attempt must fail on the username even with an unused
        // email; the next attempt pairs a new username with hiker's email.
        type(AppResources.IdRes.username, "hiker");
        type(AppResources.IdRes.password, "secret-1");
        type(AppResources.IdRes.signup_email, "someone" + System.nanoTime() + "@example.com");
        click(AppResources.IdRes.btn_signup);
        await("Username taken");
        ok();
        type(AppResources.IdRes.username, "walker" + System.nanoTime());
        type(AppResources.IdRes.signup_email, "hiker@example.com");
        click(AppResources.IdRes.btn_signup);
        await("Email already registered");
        ok();
        // Both refusals keep the user on the sign-up screen.
        assertEquals(ParseSignUp.class, host.top().getClass());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheTrailOwnerGetsOffTrailAlerts() throws Exception {
        openAccount();
        type(AppResources.IdRes.username, "hiker");
        type(AppResources.IdRes.password, "wrong");
        click(AppResources.IdRes.btn_login);
        await("Login unsuccessful");
        ok();
        assertTrue(host.texts().contains("You are not currently logged in"));

        type(AppResources.IdRes.password, "hiker-pass");
        click(AppResources.IdRes.btn_login);
        await("Login successful");
        // The flag key joins "owner_", the user's object id and the trail name, in the hsa_prefs
        // file.
        String key = "owner_" + ParseUser.getCurrentUser().getObjectId() + "_NE01SampleTrail";
        // The ownership check asks the server in the background, after the dialog shows.
        assertTrue(host.runUntil(() -> host.top().getSharedPreferences("hsa_prefs", 0).getBoolean(key, false), 10000));
        // Checked only after the ownership flag has appeared.
        assertTrue(Globals.getInstance().isOffTrailAlerts());
        ParseUser.logOut();
    }

    @Test
    public void forgotPasswordSendsTheMailAndRefusesEmptyOrUnknownEmails() throws Exception {
        // Taken first so that mailSince counts only mails from this test; it also makes the
        // unknown address unique.
        long start = System.currentTimeMillis();
        openAccount();
        click(AppResources.IdRes.btn_ForgetPass);
        assertEquals(ParseForgotPassword.class, host.top().getClass());
        EditText email = host.top().findViewById(AppResources.IdRes.et_forgetpassword);
        click(AppResources.IdRes.btn_submitforgetpassword);
        // An empty field is refused on the spot with a field error, with no dialog and no server
        // call.
        assertEquals("Please enter your email address", String.valueOf(email.getError()));

        email.setText("nobody" + start + "@example.com");
        click(AppResources.IdRes.btn_submitforgetpassword);
        await("No record of email");
        ok();

        email.setText("hiker@example.com");
        click(AppResources.IdRes.btn_submitforgetpassword);
        await("Check your email");
        assertTrue(mailSince(start, "hiker@example.com"));
        ok();
        // After the OK, the forgot-password screen is no longer on top.
        assertTrue(host.top().getClass() != ParseForgotPassword.class);
    }

    /** Whether the local backend's mail folder got a mail to the address since the time. */
    private static boolean mailSince(long time, String to) {
        // Searches every /tmp folder whose name starts with hsa-backend-. Mail files inside the
        // mail subfolder end in "-" plus the address plus ".txt".
        File[] dirs = new File("/tmp").listFiles((dir, name) -> name.startsWith("hsa-backend-"));
        for (File dir : dirs == null ? new File[0] : dirs) {
            File[] mails = new File(dir, "mail").listFiles((d, name) -> name.endsWith("-" + to + ".txt"));
            for (File mail : mails == null ? new File[0] : mails) {
                // A mail written up to one second before the start time still counts.
                if (mail.lastModified() >= time - 1000) {
                    return true;
                }
            }
        }
        return false;
    }
}
