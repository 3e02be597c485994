/*
 * OK-button handler for the incomplete-route alert from RouteValidationClickListener; its empty
 * click leaves the dialog to close itself.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final RouteValidationClickListener owner;

    DismissDialogListener2(RouteValidationClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
