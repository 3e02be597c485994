/*
 * Button handler for the SelectorActivity exit prompt. With resultOk set, it finishes the activity
 * with result code 6000; otherwise it finishes the activity and ends the process.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final SelectorActivity activity;
    final boolean resultOk;

    ExitDialogListener(SelectorActivity selectorActivity, boolean b) {
        activity = selectorActivity;
        resultOk = b;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (resultOk) {
            activity.setResult(6000);
            activity.finish();
        } else {
            activity.finish();
            //Stop the process as well
            System.exit(0);
        }
    }
}
