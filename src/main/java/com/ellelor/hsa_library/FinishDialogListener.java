/*
 * Sets up a dialog button so that clicking it calls finish() on the outer object of the
 * ResetCallback it was given.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    /**
     * Gives access to the callback's outer object. The listener ignores which button was pressed.
     */
    final ParseForgotPassword.ResetCallback owner;
    FinishDialogListener(ParseForgotPassword.ResetCallback o)
    {
        this.owner = o;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.outer.finish();
    }
}
