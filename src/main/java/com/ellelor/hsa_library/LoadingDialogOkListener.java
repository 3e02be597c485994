/*
 * OK handler for the route map's loading dialog; the trails are redrawn only if the fragment's
 * needsReload flag is set at the moment the button is pressed.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class LoadingDialogOkListener implements DialogInterface.OnClickListener {
    final RouteMapFragment owner;

    LoadingDialogOkListener(RouteMapFragment routeMapFragment) {
        owner = routeMapFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        //Draw the trails if a draw is pending
        if (owner.needsReload) owner.drawTrails();
    }
}
