/*
 * Handles the keep-open button of ConfirmCloseDialogFragment by forwarding the press to the
 * attached NoticeDialogListener as onDialogPositiveClick.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class KeepOpenListener implements DialogInterface.OnClickListener {

    final ConfirmCloseDialogFragment dialog;

    KeepOpenListener(ConfirmCloseDialogFragment dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface di, int i) {
        dialog.listener.onDialogPositiveClick(dialog);
    }
}
