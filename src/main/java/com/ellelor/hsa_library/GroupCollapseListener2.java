package com.ellelor.hsa_library;

import android.widget.ExpandableListView;

/**
 * Records that a guide list group was collapsed, so a reload of the list shows it the same way.
 */
class GroupCollapseListener2 implements ExpandableListView.OnGroupCollapseListener {
    final WaypointListFragment fragment;

    GroupCollapseListener2(WaypointListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // The array may be unset or shorter than the group count; then the collapse is not
        // recorded.
        if (fragment.expandedState != null && groupPosition < fragment.expandedState.length) {
            fragment.expandedState[groupPosition] = false;
        }
    }
}
