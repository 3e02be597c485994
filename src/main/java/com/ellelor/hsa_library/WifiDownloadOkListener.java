/*
 * Continue button of ConfirmDialog's mobile-data warning; it reports the dialog to the host
 * activity as a positive click.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class WifiDownloadOkListener implements DialogInterface.OnClickListener {
    final ConfirmDialog owner;

    WifiDownloadOkListener(ConfirmDialog confirmDialog) {
        owner = confirmDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.listener.onDialogPositiveClick(owner);
    }
}
