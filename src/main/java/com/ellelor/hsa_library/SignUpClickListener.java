/*
 * Opens ParseSignUp from ParseAccount and finishes ParseAccount, so going back from sign-up does
 * not return to the account screen.
 */
package com.ellelor.hsa_library;

import android.content.Intent;
import android.view.View;

class SignUpClickListener implements View.OnClickListener {

    final ParseAccount account;

    SignUpClickListener(ParseAccount account) {
        this.account = account;
    }

    public void onClick(View v) {
        Intent intent = new Intent(account, ParseSignUp.class);
        // If a ParseSignUp is already running in the task, CLEAR_TOP closes the activities above
        // it instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        account.startActivity(intent);
        account.finish();
    }

}
