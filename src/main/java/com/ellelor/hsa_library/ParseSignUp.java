/*
 * Reads three fields and checks them in order. On the first problem it marks that field with an
 * error and stops. When all pass, it builds a Parse user and signs up in the background. The up
 * arrow closes the screen.
 */
package com.ellelor.hsa_library;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.ParseUser;

/**
 * Sign-up screen for the comments account: username, password and email, sent to Parse; the
 * result is shown by ParseSignUpCallback.
 */
public class ParseSignUp extends android.support.v7.app.AppCompatActivity {

    EditText usernameField;
    EditText passwordField;
    EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(AppResources.DrawableRes.ic_title);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The layout must be set before the findViewById calls, or they return null.
        setContentView(AppResources.LayoutRes.parse_signup);
        usernameField = (EditText) findViewById(AppResources.IdRes.username);
        passwordField = (EditText) findViewById(AppResources.IdRes.password);
        emailField = (EditText) findViewById(AppResources.IdRes.signup_email);
        Button signupButton = (Button) findViewById(AppResources.IdRes.btn_signup);
        // Each press re-reads the fields, so corrected input is used on the next try.
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignUp();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow only closes this screen and returns to the one that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void attemptSignUp() {
        // Username and email are trimmed and the password is not, so "  bob " becomes "bob", while
        // a password of spaces is not empty and passes.
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        String email = emailField.getText().toString().trim();
        // Only one error is shown per press. For example, with both the username and the email
        // empty, only the username gets an error.
        if (TextUtils.isEmpty(username)) {
            usernameField.setError(getString(AppResources.StringResources.enter_your_username));
        } else if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(AppResources.StringResources.enter_a_password));
        } else if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(AppResources.StringResources.please_enter_your_email_address));
        } else if (!email.contains("@")) {
            emailField.setError(getString(AppResources.StringResources.this_email_address_is_invalid));
        } else {
            ParseUser user = new ParseUser();
            user.setUsername(username);
            user.setPassword(password);
            user.setEmail(email);
            user.signUpInBackground(new ParseSignUpCallback(this));
        }
    }
}
