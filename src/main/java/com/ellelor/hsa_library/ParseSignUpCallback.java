/*
 * Turns the result of a Parse sign-up into one alert that cannot be cancelled. done picks a title,
 * a message and an OK listener for four cases: no error, one of three known error codes, or any
 * other error. show then builds the dialog on the sign-up activity held in activity, and skips it
 * when that activity is already finishing.
 */
package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.parse.ParseException;
import com.parse.SignUpCallback;

/**
 * Shows the sign-up result: on success the screen finishes after OK; a taken username, a taken
 * email, an invalid email or any other error leaves it open for another try.
 */
class ParseSignUpCallback implements SignUpCallback {

    final ParseSignUp activity;

    ParseSignUpCallback(ParseSignUp activity) {
        this.activity = activity;
    }

    @Override
    public void done(ParseException e) {
        // A null exception is how Parse reports that the account was created.
        if (e == null) {
            show(AppResources.StringResources.account_created,
                    AppResources.StringResources.you_may_now_make_entries_in_comments, new FinishOnClickListener(this));
        } else if (e.getCode() == ParseException.USERNAME_TAKEN) {
            show(AppResources.StringResources.username_taken,
                    AppResources.StringResources.this_username_is_already_taken, new ClickIgnoringListener(this));
        } else if (e.getCode() == ParseException.EMAIL_TAKEN) {
            show(AppResources.StringResources.email_taken,
                    AppResources.StringResources.this_email_address_already_has_an_account, new NoOpDialogClickListener(this));
        } else if (e.getCode() == ParseException.INVALID_EMAIL_ADDRESS) {
            show(AppResources.StringResources.this_email_address_is_invalid,
                    AppResources.StringResources.please_enter_your_email_address, new RbDialogClickListener(this));
        } else {
            // Any code not matched above lands here.
            show(AppResources.StringResources.problem_creating_account,
                    AppResources.StringResources.there_was_a_problem_creating_your_account, new RbDismissClickListener(this));
        }
    }

    private void show(int title, int message, DialogInterface.OnClickListener okListener) {
        // No dialog is built once the activity is finishing, since showing one on a closing window
        // can fail.
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(AppResources.StringResources.ok, okListener)
                    .show();
        }
    }
}
