/*
 * Dialog button listener whose onClick does nothing, so the button it is attached to runs no code
 * of its own.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class NoOpDialogListener2 implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpDialogListener2(MainActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
