/*
 * Negative-button handler for the sign-in prompt that CommentClickListener builds; its click does
 * nothing, so the dialog just closes.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final CommentClickListener fragment;

    CancelDialogListener(CommentClickListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Do nothing
    }
}
