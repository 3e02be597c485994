package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.parse.ParseACL;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import bolts.Task;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Login and logout screen for the comments account; the same button does either, depending on
 * loggedIn.
 */
public class ParseAccount extends android.support.v7.app.AppCompatActivity {

    boolean loggedIn;
    EditText usernameField;
    EditText passwordField;
    Button loginButton = null;
    boolean busy = false;
    private Button signupButton = null;
    TextView statusText;
    private Button forgotPasswordButton = null;
    private SharedPreferences prefs;
    private static GeoHelper tracker = new GeoHelper();

    private void clearErrors() {

        usernameField.setError(null);
        passwordField.setError(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(AppResources.DrawableRes.ic_title);
        actionBar.setDisplayHomeAsUpEnabled(true);

        TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(getApplicationContext());

        // Offline users get a blocking notice, but the layout below is still set up.
        if (!trailPurchaseHelper.isOnline()) {
            new AlertDialog.Builder(this)
                    .setTitle(AppResources.StringResources.no_internet_connection)
                    .setMessage(AppResources.StringResources.you_must_have_internet_to_create_account)
                    .setCancelable(false)
                    .setPositiveButton(AppResources.StringResources.ok, new LoginDismissListener(this))
                    .show();
        }

        setContentView(AppResources.LayoutRes.parse_login);

        ParseAnalytics.trackAppOpenedInBackground(getIntent());
        // Initialize Views
        statusText = (TextView)findViewById(AppResources.IdRes.login_status);
        loginButton = (Button)findViewById(AppResources.IdRes.btn_login);
        signupButton  = (Button)findViewById(AppResources.IdRes.btn_signup);
        forgotPasswordButton  = (Button)findViewById(AppResources.IdRes.btn_ForgetPass);

        usernameField = (EditText)findViewById(AppResources.IdRes.username);

        passwordField = (EditText)findViewById(AppResources.IdRes.password);
        ParseUser cU = ParseUser.getCurrentUser();
        String cUString = null;
        if(cU != null){
            cUString = cU.getUsername();
        }
        // A saved session with a username counts as logged in, so the fields are hidden and the
        // button becomes log out.
        if(cUString != null){
            statusText.setText(String.format(getString(AppResources.StringResources.you_are_currently_logged_in_as_username),cUString) );
            loginButton.setText(AppResources.StringResources.log_out);
            usernameField.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
            loggedIn = true;
        }
        else{
            statusText.setText(AppResources.StringResources.you_are_not_currently_logged_in);
            loginButton.setText(AppResources.StringResources.log_in);
            usernameField.setVisibility(View.VISIBLE);
            passwordField.setVisibility(View.VISIBLE);
            loggedIn = false;
        }

        // Attach Listeners to Buttons
        loginButton.setOnClickListener(new LogoutClickListener(this, trailPurchaseHelper));

        signupButton.setOnClickListener(new SignUpClickListener(this));
        forgotPasswordButton.setOnClickListener(new ForgotPasswordClickListener2(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void attemptLogin() {

        // Reset errors.
        clearErrors();

        // Store values at the time of the login attempt.
        String usernameString = usernameField.getText().toString();
        String passwordString = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(passwordString)) {
            passwordField.setError(getString(AppResources.StringResources.enter_a_password));
            focusView = passwordField;
            cancel = true;
        }

        if (TextUtils.isEmpty(usernameString)) {
            usernameField.setError(getString(AppResources.StringResources.enter_your_username));
            focusView = usernameField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Only the username is trimmed; the password is sent exactly as typed, spaces
            // included.
            logInWith(usernameString.trim(), passwordString);
        }
    }

    private void logInWith(String username, String password) {
        ParseUser.logInInBackground(username, password, new LoginCallback(this));
    }

    /**
     * Called after a successful login; updates the UI, then stamps the user record and checks
     * ownership of the default trail.
     */
    protected void onLoginSucceeded(ParseUser user) {

        String cUString = user.getUsername();
        String PREFS = getString(AppResources.StringResources.prefs);
        SharedPreferences preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        SharedPreferences.Editor SPRef = preferences.edit();

        // Nothing has been put yet, so this commit writes no change; the editor is reused below
        // for the owner flag.
        SPRef.commit();

        new AlertDialog.Builder(this)
                .setTitle(AppResources.StringResources.login_successful)
                .setMessage(AppResources.StringResources.you_may_now_make_entries_in_comments)
                .setCancelable(false)
                .setPositiveButton(AppResources.StringResources.ok, new AccountDialogListener(this))
                .show();
        statusText.setText(String.format(getString(AppResources.StringResources.you_are_currently_logged_in_as_username),cUString) );
        loginButton.setText(AppResources.StringResources.log_out);
        usernameField.setVisibility(View.GONE);
        passwordField.setVisibility(View.GONE);
        loggedIn = true;
        // The two queries below wait for the server, so they run on a background thread and not
        // on the UI thread that calls this method.
        Task.callInBackground(new Callable<Void>() { @Override public Void call() {
        try {
            ParseQuery<ParseObject> query2 = new ParseQuery<>("_User");
          query2.whereEqualTo("objectId", user.getObjectId());
            // find runs synchronously, so this blocks the calling thread until the server answers
            // or fails.
            List<ParseObject> userList = query2.find();

            if (userList != null && !userList.isEmpty()) {
                ParseObject userObject = userList.get(0);
                userObject.put("last_login", new Date());
                // The ACL gives the user read and write access, everyone read access, and no
                // public write access.
                ParseACL acl = new ParseACL();
                acl.setWriteAccess(user, true);
                acl.setReadAccess(user, true);
                acl.setPublicReadAccess(true);
                acl.setPublicWriteAccess(false);
                userObject.setACL(acl);
                // saveEventually retries later if the device is offline.
                userObject.saveEventually();
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        String defaultTrail;
        try {
            defaultTrail = getString(AppResources.StringResources.default_trail);
            ParseQuery<ParseObject> query2 = new ParseQuery<>("TrailObject");
            query2.whereEqualTo("androidTrailId", defaultTrail);
            List<ParseObject> trailObjectList = query2.find();
            if (trailObjectList != null && trailObjectList.size() > 0) {
                ParseObject trailObject = trailObjectList.get(0);
                ParseACL acl = trailObject.getACL();
                // Write access to the default trail's object marks this user as its owner, which
                // enables off-trail alerts.
                if (acl.getWriteAccess(user)) {
                    Globals.getInstance().setOffTrailAlerts(true);
                    // The key includes user and trail, so ownership saved for one account or trail
                    // never applies to another.
                    String pitoOwnerKey = "owner_" + user.getObjectId() + "_" + defaultTrail;
                    SPRef.putBoolean(pitoOwnerKey, true);
                    SPRef.apply();
                }
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return null;
        }});

    }

    protected void onLoginFailed(ParseException pE) {
        AlertDialog.Builder builder;
        // Code 100 is the Parse connection failure; 101 is an unknown username or a wrong
        // password.
        if (pE.getCode() == 100) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(AppResources.StringResources.connection_unsuccessful)
            .setMessage(AppResources.StringResources.unfortunately_a_connection_to_the_comments_server)
                    .setCancelable(false)
                    .setPositiveButton(AppResources.StringResources.ok, new AccountDialogCloseListener(this));
            // Unlike the other branches, this one shows without checking isFinishing.
            builder.show();
        }
        else if(pE.getCode() == 101){
            // failed because login wrong
            builder = new AlertDialog.Builder(this);
            builder.setTitle(AppResources.StringResources.login_unsuccessful)
            .setMessage(AppResources.StringResources.either_the_username_or_password_cannot_be_found)
            .setCancelable(false)
            .setPositiveButton(AppResources.StringResources.ok, new NoOpAccountDialogListener(this));
            if(!isFinishing()) {
                builder.show();
            }
        }
        else {
            //something else failed
            builder = new AlertDialog.Builder(this);
            builder.setTitle(AppResources.StringResources.problem_with_login)
            .setMessage(AppResources.StringResources.there_was_a_problem_logging_in_please_try_again)
            .setCancelable(false)
            .setPositiveButton(AppResources.StringResources.ok, new NoOpAccountDialogListener(this));
            if(!isFinishing()) {
                builder.show();
            }
        }
        // Any failure leaves the screen logged out.
        loggedIn = false;
    }

    /**
     * The title, message and status arguments are shown or ignored as given; the button only
     * closes the dialog.
     */
    public void showAlert(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(AppResources.DrawableRes.fail);
        alertDialog.setButton(getString(AppResources.StringResources.ok),   new NoOpAccountDialogListener(this)
        );
        alertDialog.show();
    }
}
