/*
 * Unchecks the FilterItem at the collapsed group's position, so each group's checked flag follows
 * its collapsed state in SelectorFilter's list.
 */
package com.ellelor.hsa_library;

import android.widget.ExpandableListView;

import com.ellelor.hsa_library.model.FilterItem;

import io.realm.RealmResults;

class GroupCollapseListener3 implements ExpandableListView.OnGroupCollapseListener {

    final SelectorFilter filter;
    final RealmResults<FilterItem> items;

    GroupCollapseListener3(SelectorFilter filter, RealmResults<FilterItem> items) {
        this.filter = filter;
        this.items = items;
    }

    public void onGroupCollapse(int groupPosition) {
        // groupPosition is used directly as an index into items, so the list's group order must
        // match the order of the results.
        FilterItem item = items.get(groupPosition);
        filter.realm.t();
        item.setChecked(false);
        filter.realm.A();
    }
}
