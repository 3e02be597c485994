/*
 * Button handler for SelectorActivity dialogs whose press only needs to close the dialog; this
 * class never uses the stored activity.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class NoOpSelectorDialogListener implements DialogInterface.OnClickListener {
    final SelectorActivity activity;

    NoOpSelectorDialogListener(SelectorActivity selectorActivity) {
        activity = selectorActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        //NOP. Dismiss box
    }
}
