package com.ellelor.hsa_library;

import android.content.DialogInterface;

/**
 * Dialog button with no action; the dialog closes itself.
 */
class NoOpDialogListener22 implements DialogInterface.OnClickListener {
    final RouteMapFragment fragment;

    NoOpDialogListener22(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
