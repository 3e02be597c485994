/*
 * Finishes the ParseAccount activity when the dialog button this listener is attached to is
 * pressed.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class LoginDismissListener implements DialogInterface.OnClickListener {

    final ParseAccount account;

    LoginDismissListener(ParseAccount account) {
        this.account = account;
    }

    public void onClick(DialogInterface dialog, int which) {
        account.finish();
    }
}
