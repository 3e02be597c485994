/*
 * Feeds an ExpandableListView of filter choices from Realm results. Each group row is a
 * FilterItem, and its children are the results stored in the map under that group's text. Both row
 * kinds inflate a layout only when no recycled view is passed. Each then fills in the text and
 * syncs a checkbox with the item's query flag before attaching a new listener that receives this
 * adapter. Every row built is recorded in viewCache, so other code can reach rows by position.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.hsa_library.model.FilterItem;

import java.util.HashMap;
import java.util.Map;

public class FilterExpandableAdapter extends BaseExpandableListAdapter {
    protected interface SelectionListener {
        public void onSelectionChanged(int mode, FilterExpandableAdapter self, FilterItem item, int groupPosition, int childPosition, int childrenCount);
    }

    public static final int VIEW_TYPE_GROUP = 1;
    public static final int VIEW_TYPE_CHILD = 2;
    // Rows keyed by "group;child", with -1 as the child index for group rows
    public HashMap<String, View> viewCache;
    io.realm.Realm realm;
    private final Context context;
    private final io.realm.RealmResults<FilterItem> groups;
    /**
     * Children are looked up by the parent group's text, so two groups with the same text share
     * one child list.
     */
    private final Map<String, io.realm.RealmResults<FilterItem>> childrenByGroupKey;
    private int mode;
    private SelectionListener listener;
    /**
     * Always this, set once in the constructor and passed to the checkbox listeners from inside
     * the view methods.
     */
    private FilterExpandableAdapter self;

    public FilterExpandableAdapter(Context context,
                                   io.realm.Realm realm,
                                   int mode,
                                   io.realm.RealmResults<FilterItem> groups,
                                   Map<String, io.realm.RealmResults<FilterItem>> children,
                                   SelectionListener listener) {
        this.context = context;
        this.realm = realm;
        this.mode = mode;
        this.groups = groups;
        this.childrenByGroupKey = children;
        this.self = this;
        this.listener = listener;
        viewCache = new HashMap<>();
    }

    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // getChild throws if the group's text has no entry in the map, unlike getChildrenCount,
        // which returns zero in that case.
        final FilterItem child =
            getChild(groupPosition, childPosition);
        String itemKey = child.getText();

        // The layout is inflated only when the list offers no recycled row. attachToRoot is false
        // because the list view adds the row itself.
        if (convertView == null) {
            LayoutInflater layoutInflater =
                (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView =
                layoutInflater.inflate(
                    AppResources.LayoutRes.filter_subselection,
                    parent, false);
        }

        final TextView txtListGroup = (TextView) convertView
                .findViewById(AppResources.IdRes.header);
        txtListGroup.setText(itemKey);

        CheckBox checkbox = (CheckBox) convertView
                .findViewById(AppResources.IdRes.checkbox);
        // The old listener is removed first so that setting a recycled row's checked state from
        // the model does not fire the listener of the item that row showed before.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(child.isInQuery());
        checkbox.setOnCheckedChangeListener(new GroupCheckChangeListener(self, child, groupPosition));
        // Group 2, child 0 is stored under "2;0". Entries are never removed, so a recycled view
        // can stay reachable under older keys as well.
        viewCache.put(String.valueOf(groupPosition) + ";" + String.valueOf(childPosition), convertView);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any failure, such as a group position out of range or no map entry for the header text,
        // gives zero children instead of an exception.
        try {
            String getHeader = groups.get(groupPosition).getText();
            return childrenByGroupKey.get(getHeader).size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final FilterItem filterItem =
            getGroup(groupPosition);
        String headerTitle = filterItem.getText();

        if (convertView == null) {
            LayoutInflater layoutInflater =
                (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView =
                layoutInflater.inflate(
                    AppResources.LayoutRes.filter_selection,
                    parent, false);
        }

        ImageView indicator = (ImageView) convertView.findViewById(AppResources.IdRes.indicator);

        // The arrow is hidden for groups without children. Otherwise it is turned 90 degrees while
        // the group is expanded and left at 0 when collapsed.
        if (getChildrenCount(groupPosition) == 0) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            if (isExpanded) {
                indicator.setRotation(90);
            } else {
                indicator.setRotation(0);
            }
        }

        final TextView lblListHeader = (TextView) convertView
                .findViewById(AppResources.IdRes.header);
        lblListHeader.setText(headerTitle);

        CheckBox checkbox = (CheckBox) convertView
                .findViewById(AppResources.IdRes.checkbox);
        // As in getChildView, the listener is detached before syncing so that the model state does
        // not trigger it.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(filterItem.isInQuery());
        // The group row's listener is given the expansion state as it was when the row was bound.
        checkbox.setOnCheckedChangeListener(new ChildCheckChangeListener(self, filterItem, isExpanded, groupPosition));
        viewCache.put(String.valueOf(groupPosition) + ";-1", convertView);
        return convertView;
    }

    @Override
    public FilterItem getChild(int groupPosition, int childPosititon) {
        String getHeader = groups.get(groupPosition).getText();
        return childrenByGroupKey.get(getHeader).get(childPosititon);
    }

    @Override
    public FilterItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
