package com.ellelor.hsa_library;

import android.content.DialogInterface;

/**
 * Closes the "no record of email" dialog and leaves the screen open so the address can be retyped.
 */
class ForgotPasswordCancelListener implements DialogInterface.OnClickListener {
    final ParseForgotPassword.ResetCallback owner;

    ForgotPasswordCancelListener(ParseForgotPassword.ResetCallback owner) {
        this.owner = owner;
    }

    /**
     * Only the dialog closes, so the typed address stays in place for editing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
