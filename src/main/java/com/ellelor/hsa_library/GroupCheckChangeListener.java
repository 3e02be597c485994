/*
 * A checkbox change is stored on the item between the adapter realm's t() and A() calls, and then
 * the list is redrawn.
 */
package com.ellelor.hsa_library;

import android.widget.CompoundButton;

import com.ellelor.hsa_library.model.FilterItem;

/**
 * A filter sub-selection row's checkbox: puts the item in or out of the filter query.
 */
class GroupCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final FilterExpandableAdapter adapter;
    final FilterItem item;
    final int groupPosition;

    GroupCheckChangeListener(FilterExpandableAdapter adapter, FilterItem item, int groupPosition) {
        this.adapter = adapter;
        this.item = item;
        this.groupPosition = groupPosition;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.realm.t();
        // The new checked state is written only inside that t()/A() pair.
        item.setInQuery(isChecked);
        adapter.realm.A();
        // The adapter redraws its rows from the changed items.
        adapter.notifyDataSetChanged();
    }
}
