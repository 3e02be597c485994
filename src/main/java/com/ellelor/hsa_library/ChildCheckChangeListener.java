/*
 * A checkbox change is written into the row's filter item between the adapter realm's t() and A()
 * calls, then the adapter redraws.
 */
package com.ellelor.hsa_library;

import android.widget.CompoundButton;

import com.ellelor.hsa_library.model.FilterItem;

/**
 * A filter selection row's checkbox: puts the selection in or out of the filter query.
 */
class ChildCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final FilterExpandableAdapter adapter;
    final FilterItem item;
    final boolean isExpanded;
    final int groupPosition;

    ChildCheckChangeListener(FilterExpandableAdapter adapter, FilterItem item, boolean isExpanded, int groupPosition) {
        this.adapter = adapter;
        this.item = item;
        this.isExpanded = isExpanded;
        this.groupPosition = groupPosition;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.realm.t();
        // The item is updated only between those two calls, in that order.
        item.setInQuery(isChecked);
        adapter.realm.A();
        // Rows are rebuilt from the updated items, so every checkbox shows the new query state.
        adapter.notifyDataSetChanged();
    }
}
