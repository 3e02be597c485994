/*
 * Adapts a filter tree to nested ExpandableListViews. Each top-level row shows one FilterItem's
 * text with an arrow, and its single child row is a new ScreenWidthExpandableListView driven by a
 * FilterExpandableAdapter. The constructor builds the result sets for lower levels up front and
 * keys them by item text in childrenByGroup and grandchildrenByGroup. GroupCollapseListener reads
 * groups, childrenByGroup and realm directly and clears a FilterItem's checked flag, and
 * getChildView uses that flag to restore which nested groups are expanded.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.hsa_library.model.FilterItem;

import java.util.HashMap;
import java.util.Map;

public class FilterListAdapter extends BaseExpandableListAdapter {

    /**
     * Passed to every nested FilterExpandableAdapter and used directly by GroupCollapseListener.
     */
    io.realm.Realm realm;
    final io.realm.RealmResults<FilterItem> groups;
    /**
     * Keyed by a top-level item's text, so two groups with the same text share the entry written
     * last. getChildView and GroupCollapseListener index each list by nested group position.
     */
    final Map<String, io.realm.RealmResults<FilterItem>> childrenByGroup;
    /**
     * Filled only for top-level items whose parent is non-null, so a lookup for any other text
     * returns null.
     */
    private final Map<String, io.realm.RealmResults<FilterItem>> grandchildrenByGroup;
    private final Context context;
    /**
     * Static, so it is shared by all instances, and each constructor call replaces it with a new
     * empty map.
     */
    public static HashMap<Integer, ScreenWidthExpandableListView> childrenByLevel;

    private FilterExpandableAdapter.SelectionListener callback;

    public FilterListAdapter(Context context, io.realm.Realm realm, io.realm.RealmResults<FilterItem> groups
    ) {
        this.realm = realm;
        this.context = context;
        this.groups = groups;
        childrenByGroup = new HashMap<String, io.realm.RealmResults<FilterItem>>();
        grandchildrenByGroup = new HashMap<String, io.realm.RealmResults<FilterItem>>();
        // All result sets are built eagerly on the calling thread: one per group, plus one per
        // child of each group that has a parent.
        for (int i = 0; i < groups.size(); i++) {
            FilterItem level1FilterItem = groups.get(i);
            String level1FilterItemString = level1FilterItem.getText();
            io.realm.RealmResults<FilterItem> level2list = this.realm.f(FilterItem.class)
                    .a("level", 2)
                    .d("parent", level1FilterItemString)
                    .g();
            childrenByGroup.put(level1FilterItemString, level2list);
            // Top-level items with a null parent get no grandchildren entries here.
            if (level1FilterItem.getParent() != null) {
                for (int j = 0; j < level2list.size(); j++) {
                    FilterItem level2FilterItem = level2list.get(j);
                    String level2FilterItemString = level2FilterItem.getText();
                    io.realm.RealmResults<FilterItem> level3list = this.realm.f(FilterItem.class)
                            .a("level", 3)
                            .d("parent", level2FilterItemString)
                            .g();
                    grandchildrenByGroup.put(level2FilterItemString, level3list);
                }
            }
        }
        childrenByLevel = new HashMap<Integer, ScreenWidthExpandableListView>();
    }
    @Override
    public FilterItem getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        // convertView is ignored, so a fresh nested list and adapter are built on every call, and
        // the only expansion state that carries over is what the FilterItems store.
        ScreenWidthExpandableListView nestedList = new ScreenWidthExpandableListView(context);
        String level1FilterItemString = getGroup(groupPosition).getText();
        FilterExpandableAdapter nestedAdapter = new FilterExpandableAdapter(context, realm, groupPosition,
                childrenByGroup.get(level1FilterItemString), grandchildrenByGroup,
                new NoOpSelectionListener(this));
        nestedList.setAdapter(nestedAdapter);
        nestedList.setGroupIndicator(null);
        // Both listeners are attached before the restore loop below, so that loop's expandGroup
        // and collapseGroup calls reach them too.
        nestedList.setOnGroupExpandListener(new GroupExpandListener(this, groupPosition)
        );
        nestedList.setOnGroupCollapseListener(new GroupCollapseListener(this, groupPosition));
        // getNumChildren() must not exceed the size of the group's childrenByGroup list. For
        // example, a group reporting 3 children but holding only 2 entries throws at i = 2.
        final int childCount = groups.get(groupPosition).getNumChildren();
        // Checked items come back expanded and all others collapsed.
        for(int i=0; i<childCount; i++){
            String groupText = groups.get(groupPosition).getText();
            FilterItem child = childrenByGroup.get(groupText).get(i);
            if(child.isChecked()){
                nestedList.expandGroup(i);
            }else{
                nestedList.collapseGroup(i);
            }
        }
        return nestedList;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // return exactly ONE row, so the only child is loaded
        return 1;
    }

    @Override
    public FilterItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        // convertView is reused when one is given, because every group row uses the filter_header
        // layout; only the arrow rotation and the header text are rebound.
        FilterItem group = getGroup(groupPosition);
        String level1FilterItemString = group.getText();

        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(AppResources.LayoutRes.filter_header, parent, false);
        }

        ImageView indicatorImg = (ImageView) convertView.findViewById(AppResources.IdRes.indicator);
        if (isExpanded) {
            indicatorImg.setRotation(90); // show the the opposite arrow indicating that u can collapse now
        } else {
            indicatorImg.setRotation(0);
        }

        TextView headerText = (TextView) convertView.findViewById(AppResources.IdRes.header);
        headerText.setText(level1FilterItemString);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Carries the outer group position, the nested adapter, the affected FilterItem and three
     * further positions for both selection and deselection.
     */
    protected interface ItemSelectionListener {

        public void onItemSelected(int groupPosition, FilterExpandableAdapter adapter,
                                   FilterItem filterItem, int groupPosition2, int groupPosition3, int position);

        public void onItemDeselected(int groupPosition, FilterExpandableAdapter adapter,
                                     FilterItem filterItem, int groupPosition2, int groupPosition3, int position);
    }
}
