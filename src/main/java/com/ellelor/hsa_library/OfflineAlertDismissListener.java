/*
 * Button handler for the offline alert tied to a CommentSubmitListener; it has no action, so the
 * alert just closes.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class OfflineAlertDismissListener implements DialogInterface.OnClickListener {
    final CommentSubmitListener fragment;

    OfflineAlertDismissListener(CommentSubmitListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
