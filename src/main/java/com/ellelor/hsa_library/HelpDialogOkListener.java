/*
 * Closing the help dialog hands control back to SelectorActivity, which shows the legal notice if
 * its own check calls for it, using the help listener's context.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class HelpDialogOkListener implements DialogInterface.OnClickListener {
    final HelpDialogListener owner;

    HelpDialogOkListener(HelpDialogListener helpDialogListener) {
        owner = helpDialogListener;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        owner.activity.showLegalNoticeIfNeeded(owner.context);
    }
}
