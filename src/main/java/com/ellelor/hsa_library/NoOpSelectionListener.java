/*
 * SelectionListener for FilterExpandableAdapter that ignores every change notice. It holds a
 * FilterListAdapter owner, but its callback does nothing with the owner or with its arguments.
 */
package com.ellelor.hsa_library;

import com.ellelor.hsa_library.model.FilterItem;

class NoOpSelectionListener implements FilterExpandableAdapter.SelectionListener {
    final FilterListAdapter owner;

    NoOpSelectionListener(FilterListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onSelectionChanged(int mode, FilterExpandableAdapter self, FilterItem item, int groupPosition, int childPosition, int childrenCount) {

    }
}
