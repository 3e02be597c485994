package com.ellelor.hsa_library;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Hands the result of a background login back to the account screen.
 */
class LoginCallback implements LogInCallback {

    final ParseAccount account;

    LoginCallback(ParseAccount account) {
        this.account = account;
    }

    @Override
    public void done(ParseUser user, ParseException e) {
        // A null user means the login failed, and the exception carries the cause.
        if (user != null) {
            account.onLoginSucceeded(user);
        } else {
            account.onLoginFailed(e);
        }
    }
}
