/*
 * Acts as the OK button of LoginButtonClickListener's no-connection alert, finishing the
 * ParseAccount activity reached through that listener's account field.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class NoInternetDismissListener implements DialogInterface.OnClickListener {

    final LoginButtonClickListener parent;

    NoInternetDismissListener(LoginButtonClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        parent.account.finish();
    }

}
