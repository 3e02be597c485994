package com.ellelor.hsa_library;

import android.view.View;

/**
 * The guide list's waypoint button: shows or hides the waypoint search.
 */
class SearchToggleListener implements View.OnClickListener {
    final WaypointListFragment fragment;

    SearchToggleListener(WaypointListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // INVISIBLE counts as hidden, so the next click shows the search.
        boolean shown = fragment.searchView.getVisibility() == View.VISIBLE;
        // GONE rather than INVISIBLE, so the hidden search takes no layout space.
        fragment.searchView.setVisibility(shown ? View.GONE : View.VISIBLE);
    }
}
