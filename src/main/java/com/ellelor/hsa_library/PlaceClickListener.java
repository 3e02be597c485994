package com.ellelor.hsa_library;

import android.view.View;

import com.ellelor.hsa_library.model.Waypoint;

/**
 * A tap on a waypoint search result opens the details of that waypoint.
 */
class PlaceClickListener implements View.OnClickListener {
    final WaypointListFragment.SearchAdapter adapter;
    final Waypoint waypoint;

    PlaceClickListener(WaypointListFragment.SearchAdapter adapter, Waypoint waypoint) {
        this.adapter = adapter;
        this.waypoint = waypoint;
    }

    @Override
    public void onClick(View v) {
        // The fragment's listener must be set before a result is tapped.
        adapter.getFragment().listener.onWaypointSelected(waypoint.getWaypointIdValue());
    }
}
