/*
 * Walks the groups in list order, looks each one up by its name in waypointsByGroup, and stops at
 * the first row whose waypoint id is my_location. If no row matches, the tap does nothing.
 */
package com.ellelor.hsa_library;

import android.view.View;

import com.ellelor.hsa_library.model.Waypoint;

import java.util.List;

/**
 * The guide list's "my location" button: opens the first group holding the "my_location" row and
 * scrolls to that row.
 */
class ScrollToLocationClickListener implements View.OnClickListener {
    final WaypointListFragment fragment;

    ScrollToLocationClickListener(WaypointListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        for (int group = 0; group < fragment.groupNames.size(); group++) {
            List<Waypoint> rows = fragment.waypointsByGroup.get(fragment.groupNames.get(group));
            // Group names with no entry in the map are skipped rather than causing a failure.
            if (rows == null) continue;
            for (int child = 0; child < rows.size(); child++) {
                if ("my_location".equals(rows.get(child).getWaypointIdValue())) {
                    fragment.expandableList.expandGroup(group);
                    // The third argument also asks the list to expand the group before the row is
                    // selected.
                    fragment.expandableList.setSelectedChild(group, child, true);
                    return;
                }
            }
        }
    }
}
