/*
 * Returns from a trail detail screen to the map by storing its waypointId as the selected waypoint
 * in Globals, clearing the centered flag and requesting the map page.
 */
package com.ellelor.hsa_library;

import android.view.View;

class DoneClickListener implements View.OnClickListener {
    final TrailDetailFragment screen;

    DoneClickListener(TrailDetailFragment parent) {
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
