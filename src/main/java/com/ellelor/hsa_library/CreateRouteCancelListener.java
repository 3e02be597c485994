/*
 * Cancel-button handler for a RouteMapFragment dialog; the click does nothing beyond closing the
 * dialog, so no route state changes.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class CreateRouteCancelListener implements DialogInterface.OnClickListener {
    final RouteMapFragment fragment;

    CreateRouteCancelListener(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //NO-OP
    }
}
