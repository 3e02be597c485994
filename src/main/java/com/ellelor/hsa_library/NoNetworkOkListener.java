/*
 * OK button of ConfirmDialog's no-network message; it reports the dialog to the host as a negative
 * click, the same as cancelling the mobile-data warning.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class NoNetworkOkListener implements DialogInterface.OnClickListener {
    final ConfirmDialog owner;

    NoNetworkOkListener(ConfirmDialog confirmDialog) {
        owner = confirmDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.listener.onDialogNegativeClick(owner);
    }
}
