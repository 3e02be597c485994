/*
 * Opens the ParseForgotPassword screen from ParseAccount on click. ParseAccount is not finished,
 * so the user comes back to it afterwards.
 */
package com.ellelor.hsa_library;

import android.content.Intent;
import android.view.View;

class ForgotPasswordClickListener2 implements View.OnClickListener {

    final ParseAccount account;

    ForgotPasswordClickListener2(ParseAccount account) {
        this.account = account;
    }

    public void onClick(View v) {
        Intent intent = new Intent(account, ParseForgotPassword.class);
        account.startActivity(intent);
    }
}
