package com.ellelor.hsa_library;

import android.view.View;

/**
 * The guide list's towns button: scrolls to the last group, where the town guides are listed.
 */
class ScrollToLastGroupClickListener implements View.OnClickListener {
    /**
     * Handler for the list's towns button; it only acts on the fragment's list and group names.
     */
    final WaypointListFragment fragment;

    ScrollToLastGroupClickListener(WaypointListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Selects the last group at index size minus one; an empty group list passes -1.
        fragment.expandableList.setSelectedGroup(fragment.groupNames.size() - 1);
    }
}
