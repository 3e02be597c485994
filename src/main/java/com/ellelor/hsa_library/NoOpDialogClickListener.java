/*
 * Dialog click handler whose onClick does nothing, so pressing its button has no effect beyond the
 * dialog's own closing.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class NoOpDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final ParseSignUpCallback owner;

    NoOpDialogClickListener(ParseSignUpCallback owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
