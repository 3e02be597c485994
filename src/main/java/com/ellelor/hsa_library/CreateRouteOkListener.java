/*
 * Starts a new route on the RouteMapFragment when the dialog button this listener is attached to
 * is pressed.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class CreateRouteOkListener implements DialogInterface.OnClickListener {

    final RouteMapFragment fragment;

    CreateRouteOkListener(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        fragment.startNewRoute();
    }
}
