package com.ellelor.hsa_library;

import android.content.DialogInterface;

/**
 * The button only dismisses the dialog and does nothing else.
 */
class FragmentNoOpDismissListener2 implements DialogInterface.OnClickListener {

    final RouteMapFragment fragment;

    FragmentNoOpDismissListener2(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {}
}
