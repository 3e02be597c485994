package com.ellelor.hsa_library;

import android.content.DialogInterface;

/**
 * Dialog button with no action; dismissal is left to the dialog.
 */
class NoOpDialogListener3 implements DialogInterface.OnClickListener {
    final RouteMapFragment fragment;

    NoOpDialogListener3(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //NO-OP
    }
}
