/*
 * Button handler for a RouteMapFragment dialog whose click does nothing, so pressing the button
 * only dismisses the dialog.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class RenameCancelListener implements DialogInterface.OnClickListener {

    final RouteMapFragment fragment;

    RenameCancelListener(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {}
}
