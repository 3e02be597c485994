/*
 * Button handler for a RouteMapFragment dialog that does nothing on click, so pressing the button
 * only dismisses the dialog.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class NotConnectedOkListener implements DialogInterface.OnClickListener {

    final RouteMapFragment fragment;

    NotConnectedOkListener(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {}
}
