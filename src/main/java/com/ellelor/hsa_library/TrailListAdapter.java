/*
 * Backs an ExpandableListView with two structures from the caller: trailIds orders the groups, and
 * children maps each trail id to its row ids. Group and row views show a name from
 * TrailPurchaseHelper, falling back to the raw id. Each row shows a green or purple pin depending
 * on whether it is open to the user. Row clicks go to TrailItemClickListener, which gets this
 * adapter and the row's trail id, while the view's tag holds the row's product id.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

import java.util.HashMap;
import java.util.List;

/**
 * The selector's list of trails: one group per trail, whose rows are the trail itself and its
 * purchased products. A row opens its trail when accessible, else the purchase screen.
 */
public class TrailListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> trailIds;
    /**
     * Every id in trailIds needs an entry here, because getChildrenCount and getChild look it up
     * with no null check.
     */
    private final HashMap<String, List<String>> children;
    final TrailPurchaseHelper dataHelper;
    final TrailSelectorFragment.OnTrailFilterListener eventListener;
    final TrailSelectorFragment.OnTrailSelectedListener selectionListener;

    public TrailListAdapter(Context context, List<String> trailIds, HashMap<String, List<String>> children) {
        this.context = context;
        this.trailIds = trailIds;
        this.children = children;
        this.dataHelper = new TrailPurchaseHelper(context);
        // The context must implement both listener interfaces, or the constructor throws
        // ClassCastException.
        this.eventListener = (TrailSelectorFragment.OnTrailFilterListener) context;
        this.selectionListener = (TrailSelectorFragment.OnTrailSelectedListener) context;
    }

    @Override
    public int getGroupCount() {
        return trailIds.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(trailIds.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return trailIds.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(trailIds.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and since hasStableIds is false the list does not expect them to
        // stay tied to an item.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Row ids repeat across groups; for example, the first row of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        }
        String trailId = trailIds.get(groupPosition);
        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        // The indicator is set on every call because a recycled group view may come from a group
        // in the other state.
        indicator.setImageResource(isExpanded ? R.drawable.ic_minus : R.drawable.ic_plus);
        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText(displayName(trailId));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.trail_register_list_item, parent, false);
        }
        String productId = (String) getChild(groupPosition, childPosition);
        // The checks run left to right and stop at the first true one, so redeemCoupon and the
        // price lookup run only for products not yet purchased; a default price of exactly 0.0
        // counts as open.
        boolean open = dataHelper.isPurchased(productId) || dataHelper.redeemCoupon(productId)
                || dataHelper.getDefaultPrice(productId) == 0.0;
        ((ImageView) convertView.findViewById(R.id.guide_icon))
                .setImageResource(open ? R.drawable.ic_pin_green : R.drawable.ic_pin_purple);
        ((TextView) convertView.findViewById(R.id.guide_text)).setText(displayName(productId));
        // The tag and the listener are set again each time, since a recycled row still carries
        // those of the row it last showed.
        convertView.setTag(productId);
        convertView.setOnClickListener(new TrailItemClickListener(this, trailIds.get(groupPosition)));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private String displayName(String selectionId) {
        String name = dataHelper.getNameForSelection(selectionId);
        return name != null ? name : selectionId;
    }
}
