/*
 * Button handler for ParseAccount dialogs that does nothing; the dialog closes on the press
 * itself, and this class never reads the stored account.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class NoOpAccountDialogListener implements DialogInterface.OnClickListener {
    final ParseAccount account;

    NoOpAccountDialogListener(ParseAccount parseAccount) {
        account = parseAccount;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        //NOP. Dismiss box
    }
}
