/*
 * Dismisses SelectorActivity's loadingDialog when the dialog button this listener is attached to
 * is pressed; nothing happens when no loadingDialog exists.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class SelectorDismissListener implements DialogInterface.OnClickListener {

    final SelectorActivity activity;

    SelectorDismissListener(SelectorActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
    }
}
