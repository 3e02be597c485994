/*
 * Handles a collapse inside one nested filter list. groupIndex is the outer group that owns that
 * list, and the collapsed position indexes that group's childrenByGroup list. The matching
 * FilterItem's checked flag is set false between the realm calls t() and A().
 */
package com.ellelor.hsa_library;

import android.widget.ExpandableListView;

import com.ellelor.hsa_library.model.FilterItem;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    final FilterListAdapter parentAdapter;
    final int groupIndex;

    GroupCollapseListener(FilterListAdapter adapter, int groupPosition) {
        parentAdapter = adapter;
        groupIndex = groupPosition;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        String groupText = parentAdapter.groups.get(groupIndex).getText();
        FilterItem filterItem = parentAdapter.childrenByGroup.get(groupText).get(groupPosition);
        parentAdapter.realm.t();
        filterItem.setChecked(false);
        parentAdapter.realm.A();
    }
}
