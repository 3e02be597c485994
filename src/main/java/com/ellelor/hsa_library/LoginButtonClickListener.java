/*
 * Toggles the login state from ParseAccount's login button. With no connection, it shows a
 * non-cancelable alert whose OK button finishes ParseAccount. When online, it either logs the
 * Parse user out and resets the screen to its logged-out form, or hands off to attemptLogin.
 */
package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.view.View;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.parse.ParseUser;

class LoginButtonClickListener implements View.OnClickListener {

    final ParseAccount account;
    final TrailPurchaseHelper connectivity;

    LoginButtonClickListener(ParseAccount account, TrailPurchaseHelper connectivity) {
        this.account = account;
        this.connectivity = connectivity;
    }

    public void onClick(View v) {
        if(!connectivity.isOnline()) {
            new AlertDialog.Builder(account)
                    .setTitle(AppResources.StringResources.no_internet_connection)
                    .setMessage(AppResources.StringResources.your_internet_connection_has_been_lost_please_try_again)
                    .setCancelable(false)
                    .setPositiveButton(AppResources.StringResources.ok, new NoInternetDismissListener(this))
                    .show();
        } else {
            // loggedIn alone decides which action runs; this listener only ever sets it to false,
            // on logout.
            if (account.loggedIn) {
                ParseUser.logOut();
                account.loggedIn = false;
                account.statusText.setText(AppResources.StringResources.you_are_not_currently_logged_in);
                account.loginButton.setText(AppResources.StringResources.log_in);
                // Shows the credential fields again so the user can log back in.
                account.usernameField.setVisibility(View.VISIBLE);
                account.passwordField.setVisibility(View.VISIBLE);
                // Off-trail alerts are switched off globally whenever the user logs out.
                Globals.getInstance().setOffTrailAlerts(false);
            } else {
                account.attemptLogin();
            }
        }
    }
}
