/*
 * A dialog click listener whose onClick does nothing, for buttons that need no action of their
 * own.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class ClickIgnoringListener implements DialogInterface.OnClickListener {

    final ParseSignUpCallback owner;

    ClickIgnoringListener(ParseSignUpCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
