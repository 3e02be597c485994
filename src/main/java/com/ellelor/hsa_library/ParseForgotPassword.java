package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class ParseForgotPassword extends android.support.v7.app.AppCompatActivity {

    EditText emailField = null;
    Button submitButton = null;

    String email = null;

    public void requestReset(String email) {

        ParseUser.requestPasswordResetInBackground(email, new ResetCallback());

    }

    /**
     * Shows a different dialog for success, an unknown email (code 205) and any other error.
     */
    class ResetCallback implements RequestPasswordResetCallback {
        final ParseForgotPassword outer = ParseForgotPassword.this;

        public ResetCallback() {
        }

        @Override
        public void done(ParseException pE) {
            AlertDialog.Builder builder;
            if (pE == null) {
                // An email was successfully sent with reset instructions.
                builder = new AlertDialog.Builder(ParseForgotPassword.this);
                builder.setTitle(AppResources.StringResources.check_your_email)
                .setMessage(AppResources.StringResources.a_link_to_change_your_password_has_been_sent)
                .setCancelable(false)
                .setPositiveButton(AppResources.StringResources.ok, new FinishDialogListener(this));
                // No dialog is shown when the activity is closing, which avoids attaching a window
                // to a finished activity.
                if(!isFinishing()) {
                    builder.show();
                }
            } else if (pE.getCode() == 205) {
                // no record of this email
                builder = new AlertDialog.Builder(ParseForgotPassword.this);
                builder.setTitle(AppResources.StringResources.no_record_of_email)
                .setMessage(AppResources.StringResources.there_is_no_record_of_this_email_address)
                .setCancelable(false)
                .setPositiveButton(AppResources.StringResources.ok, new ForgotPasswordCancelListener(this));
                if(!isFinishing()) {
                    builder.show();
                }
            } else {
                // something else went wrong
                builder = new AlertDialog.Builder(ParseForgotPassword.this);
                builder.setTitle(AppResources.StringResources.problem_with_request)
                        .setMessage(AppResources.StringResources.there_was_a_problem_completing_this_request)
                        .setCancelable(false)
                        .setPositiveButton(AppResources.StringResources.ok, new FinishDialogListener(this));
                if (!isFinishing()) {
                    builder.show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(AppResources.DrawableRes.ic_title);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(AppResources.LayoutRes.parse_forgetpassword);
        // Initialize Views
        emailField = (EditText)findViewById(AppResources.IdRes.et_forgetpassword);
        submitButton = (Button)findViewById(AppResources.IdRes.btn_submitforgetpassword);
        ParseUser cU = ParseUser.getCurrentUser();
        // The email is prefilled only for a saved user that has a server id.
        if(cU != null && cU.getObjectId() != null){
            emailField.setText(cU.getEmail());
        }
        // Attach Listeners to Buttons
        submitButton.setOnClickListener(new ForgotPasswordClickListener(this));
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

    /**
     * Reads the email field rather than the text box, so it must be set before this is called.
     */
    protected void attemptReset() {
        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(AppResources.StringResources.please_enter_your_email_address));

        } else if (!email.contains("@")) {
            emailField.setError(getString(AppResources.StringResources.this_email_address_is_invalid));

        } else {
            requestReset(email);
        }

    }


}
