/*
 * Expandable list adapter over a list of group titles and a map from each title to its child
 * strings. Each child string has the form "imageName;text". The text goes into the row's label,
 * and the icon is found at runtime as the R.drawable field "mkr_" plus the image name. Group and
 * child ids are just positions, so hasStableIds reports false. Both row types reuse convertView
 * and inflate only when it is null.
 */
package com.ellelor.hsa_library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class GuideListAdapter extends BaseExpandableListAdapter {

  private Context context;
  /**
   * List order sets the group positions. Every title must be a key in childrenByGroup, or getChild
   * and getChildrenCount throw a NullPointerException.
   */
  private List<String> groups; // header titles
  // child data in format of header title, child title
  private HashMap<String, List<String>> childrenByGroup;

  public GuideListAdapter(Context context, List<String> groupItems,
      HashMap<String, List<String>> childrenByGroup) {
    this.context = context;
    this.groups = groupItems;
    this.childrenByGroup = childrenByGroup;
  }

  @Override
  public Object getChild(int groupPosition, int childPosititon) {
    // Looks up the group's title, then that title's list. For example, group 0 "Camps" with
    // children ["tent;Site A"] returns "tent;Site A" at child 0.
    return childrenByGroup.get(groups.get(groupPosition)).get(childPosititon);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // This is only the index within the group, so ids repeat across groups.
    return childPosition;
  }

  @SuppressLint("InflateParams")
  @Override
  public View getChildView(int groupPosition, final int childPosition,
      boolean isLastChild, View convertView, ViewGroup parent) {

    String childText = (String) getChild(groupPosition, childPosition);

    // A recycled row still shows its old text and icon until both are overwritten below.
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) this.context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = infalInflater.inflate(
          R.layout.trail_register_list_item, null);
    }

    TextView textView = (TextView) convertView.findViewById(R.id.guide_text);
    
    // child entries have the form "imageName;text"
    String[] values = childText.split(";");
    // For "tent;Campsite", the icon is mkr_tent and the label is "Campsite". Any text after a
    // second ';' is dropped. With no ';', values[1] throws ArrayIndexOutOfBoundsException.
    String imageName = values[0];
    childText = values[1];
    textView.setText(childText);
   
    ImageView imageView = (ImageView) convertView
        .findViewById(R.id.guide_icon);
    
 // Set the image resource contained in the string
    try {
        // The drawable is found by field name at runtime; if no mkr_ field matches, the stack
        // trace is printed and the row shows no icon.
        imageView.setImageDrawable(null);
        // Reads the public static int field by name; getInt takes null because the field is
        // static.
        int resId = R.drawable.class
                .getField("mkr_" + imageName).getInt(null);
        imageView.setImageResource(resId);

    } catch (IllegalArgumentException e) {
        // Each caught case only logs. The drawable was cleared first, so the row shows no icon and
        // no stale one.
        e.printStackTrace();
    } catch (IllegalAccessException e) {
        e.printStackTrace();
    } catch (NoSuchFieldException e) {
        e.printStackTrace();
    }
    
    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Uses the same title lookup as getChild, so a missing key fails here too.
    return this.childrenByGroup.get(this.groups.get(groupPosition)).size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return this.groups.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return this.groups.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @SuppressLint("InflateParams")
  @Override
  public View getGroupView(int groupPosition, boolean isExpanded,
      View convertView, ViewGroup parent) {
    String headerTitle = (String) getGroup(groupPosition);
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) this.context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated with no parent, which is why InflateParams is suppressed.
      convertView = infalInflater.inflate(R.layout.list_group, null);
    }

    TextView lblListHeader = (TextView) convertView
        .findViewById(R.id.lblListHeader);
    // The typeface is set on every bind, so recycled headers stay bold.
    lblListHeader.setTypeface(null, Typeface.BOLD);
    lblListHeader.setText(headerTitle);

    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }
}
