/*
 * Dismiss listener that finishes the owning VerifierActivity when its dialog closes, so dismissing
 * the dialog is what ends the activity.
 */
package com.ellelor.hsa_library.verifier;

import android.content.DialogInterface;

class DismissFinisher implements DialogInterface.OnDismissListener {
    final VerifierActivity activity;

    DismissFinisher(VerifierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
