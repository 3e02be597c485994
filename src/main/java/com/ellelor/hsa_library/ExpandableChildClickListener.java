package com.ellelor.hsa_library;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * A tap on a guide list row opens the details of its waypoint (the row is tagged with its id).
 */
class ExpandableChildClickListener implements ExpandableListView.OnChildClickListener {
    final WaypointListFragment fragment;

    ExpandableChildClickListener(WaypointListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Every child row must carry its waypoint id as a String tag, or this cast fails.
        fragment.listener.onWaypointSelected((String) v.getTag());
        // Returning true marks the click as handled.
        return true;
    }
}
