package com.ellelor.hsa_library;

import android.content.DialogInterface;

/**
 * The "detail page" button of the chart's point dialog: opens the details of the tapped waypoint.
 */
class LocationPickListener implements DialogInterface.OnClickListener {

    final ChartFragment fragment;

    LocationPickListener(ChartFragment chartFragment) {
        fragment = chartFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // selectedName is what the listener receives as the waypoint to open.
        fragment.waypointListener.onWaypointSelected(fragment.selectedName);
    }
}
