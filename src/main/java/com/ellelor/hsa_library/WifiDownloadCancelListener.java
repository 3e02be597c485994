/*
 * Cancel button of ConfirmDialog's mobile-data warning; it reports the dialog to the host activity
 * as a negative click.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class WifiDownloadCancelListener implements DialogInterface.OnClickListener {
    final ConfirmDialog owner;

    WifiDownloadCancelListener(ConfirmDialog confirmDialog) {
        owner = confirmDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.listener.onDialogNegativeClick(owner);
    }
}
