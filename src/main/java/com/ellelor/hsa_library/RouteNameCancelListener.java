/*
 * Cancel button of a RouteMapFragment dialog; it does nothing, so route state stays untouched
 * while the dialog closes.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class RouteNameCancelListener implements DialogInterface.OnClickListener {
    final RouteMapFragment fragment;

    RouteNameCancelListener(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
