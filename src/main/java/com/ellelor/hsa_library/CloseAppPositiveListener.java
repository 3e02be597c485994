/*
 * Handles the close button of ConfirmCloseDialogFragment by forwarding the press to the attached
 * NoticeDialogListener as onDialogNegativeClick.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class CloseAppPositiveListener implements DialogInterface.OnClickListener {

    final ConfirmCloseDialogFragment dialog;

    CloseAppPositiveListener(ConfirmCloseDialogFragment dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface di, int i) {
        // The listener field is filled in the fragment's onAttach, which runs before any button
        // can be pressed.
        dialog.listener.onDialogNegativeClick(dialog);
    }
}
