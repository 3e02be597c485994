/*
 * Click listener that keeps a search adapter reference and does nothing when its view is clicked.
 */
package com.ellelor.hsa_library;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final WaypointListFragment.SearchAdapter adapter;

    EmptyClickListener(WaypointListFragment.SearchAdapter searchadapter) {
       adapter = searchadapter;
    }

    @Override
    public void onClick(View view) { }
}
