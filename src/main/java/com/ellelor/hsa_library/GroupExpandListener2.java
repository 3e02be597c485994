package com.ellelor.hsa_library;

import android.widget.ExpandableListView;

/**
 * Records that a guide list group was expanded, so a reload of the list shows it the same way.
 */
class GroupExpandListener2 implements ExpandableListView.OnGroupExpandListener {
    final WaypointListFragment fragment;

    GroupExpandListener2(WaypointListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // The array may be unset or shorter than the list; then the expansion is not recorded.
        if (fragment.expandedState != null && groupPosition < fragment.expandedState.length) {
            fragment.expandedState[groupPosition] = true;
        }
    }
}
