/*
 * Returns from a trail detail screen after storing its waypointId as the selected waypoint in
 * Globals and turning hints on.
 */
package com.ellelor.hsa_library;

import android.view.View;

class ProfileButtonClickListener implements View.OnClickListener {
    final TrailDetailFragment screen;

    ProfileButtonClickListener(TrailDetailFragment parent) {
        screen = parent;
    }

    @Override
    public void onClick(View v) {
        Globals globals = Globals.getInstance();
        globals.setSelectedWaypointId(screen.waypointId);
        globals.setShowHints(true);
        screen.getActivity().onBackPressed();
        screen.getActivity().finish();

    }
}
