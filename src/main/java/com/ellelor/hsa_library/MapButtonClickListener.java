/*
 * Returns from a trail detail screen to the map by making its waypointId the selected waypoint in
 * Globals, clearing the centered flag and asking for the map page.
 */
package com.ellelor.hsa_library;

import android.view.View;

class MapButtonClickListener implements View.OnClickListener {
    final TrailDetailFragment screen;

    MapButtonClickListener(TrailDetailFragment parent) {
        screen = parent;
    }

    @Override
    public void onClick(View v) {
        Globals globals = Globals.getInstance();
        globals.setSelectedWaypointId(screen.waypointId);
        globals.setWaypointCentered(false);

        globals.setShowMapPage(true);

        screen.getActivity().onBackPressed();
        screen.getActivity().finish();

    }
}
