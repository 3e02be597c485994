/*
 * When a group expands, marks one child of a fixed group as checked, placing the write between two
 * calls on the owner's realm.
 */
package com.ellelor.hsa_library;

import android.widget.ExpandableListView;

import com.ellelor.hsa_library.model.FilterItem;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final FilterListAdapter owner;
    final int groupIndex;

    GroupExpandListener(FilterListAdapter owner, int groupIndex) {
        this.owner = owner;
        this.groupIndex = groupIndex;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        final String getHeader = owner.groups.get(groupIndex).getText();
        FilterItem check =
            owner.childrenByGroup.get(getHeader).get(groupPosition);
        owner.realm.t();
        check.setChecked(true);
        owner.realm.A();
    }
}
