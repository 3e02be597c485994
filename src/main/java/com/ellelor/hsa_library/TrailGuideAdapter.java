/*
 * Feeds an expandable list whose groups are header names and whose children are the Waypoint lists
 * stored under those names. The constructor reads the stored location once, finds the nearest
 * trail point for the route and keeps the distance to it. getChildView then uses that point to
 * label each waypoint as ahead, behind or at the closest point, colouring the badge through
 * colorForDelta. Units and reading direction come from UnitPreferences. Route selection, localized
 * names and row summaries come from TrailPurchaseHelper. Both view methods may get a recycled row,
 * which is why visibility and layout height are set in both branches of their checks.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellelor.hsa_library.model.TrailPoint;
import com.ellelor.hsa_library.model.Waypoint;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import java.util.HashMap;
import java.util.List;

public class TrailGuideAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Sets the group order. Each name is also the key for its children in childrenByGroup.
     */
    private List<String> groupNames;
    private HashMap<String, List<Waypoint>> childrenByGroup;
    private TrailPurchaseHelper trailStore;
    private GeoHelper distanceCalc = new GeoHelper();
    private UnitPreferences units;
    /**
     * Read once from isPrimaryAvailable at construction. It does not change while the adapter
     * exists.
     */
    private boolean showDistance;
    /**
     * -1 means no nearest trail point was found; otherwise it holds the rounded distance from the
     * stored location to that point.
     */
    double offTrailDistance = -1;
    /**
     * Null when findNearestForRoute finds nothing. In that case, ordinary waypoint rows hide their
     * distance badge.
     */
    TrailPoint nearestTrail;

    public TrailGuideAdapter(Context context, List<String> groupNames, HashMap<String, List<Waypoint>> childrenByGroup) {
        this.units = new UnitPreferences(context);
        this.trailStore = new TrailPurchaseHelper(context);
        this.showDistance = trailStore.isPrimaryAvailable();
        this.context = context;
        this.groupNames = groupNames;
        this.childrenByGroup = childrenByGroup;

        // The stored location is read once here, so the ahead/behind labels reflect where the user
        // was when the adapter was built. Those labels only change when a new adapter is made.
        double myLat = distanceCalc.getStoredLocation(TrailGuideAdapter.this.context).getLatitude();
        double myLon = distanceCalc.getStoredLocation(TrailGuideAdapter.this.context).getLongitude();

        nearestTrail = trailStore.findNearestForRoute(myLat, myLon);
        if(nearestTrail != null) {
            // Note the argument order: both latitudes come first, then both longitudes. The result
            // goes through roundTo with 1 before being kept.
            offTrailDistance = distanceCalc.roundTo(distanceCalc.haversineDistance(myLat, nearestTrail.getLatitude(), myLon, nearestTrail.getLongitude()), 1);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 rather than throwing when the position is out of range or the group has no
        // entry in the map, so such a group shows as an empty one.
        try {
            return childrenByGroup.get(groupNames.get(groupPosition)).size();
        } catch (NullPointerException ex) {
            return 0;
        } catch (IndexOutOfBoundsException ex2) {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are just their positions. They shift when the data changes, which is
        // why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        // A layout is inflated only when no recycled header view is passed in.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(AppResources.LayoutRes.list_group,
                    null);
        }

        ImageView indicator = (ImageView) convertView.findViewById(AppResources.IdRes.indicator);
        int numItems = getChildrenCount(groupPosition);

        if (numItems == -1) {
            return null;
        } else if (numItems == 0) {
            indicator.setVisibility(View.GONE);
            if (!headerTitle.contains(context.getString(AppResources.StringRes.towns_amp_services))) {
                RelativeLayout container = (RelativeLayout) convertView.findViewById(AppResources.IdRes.container);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                container.setLayoutParams(params);
            }
        } else {
            RelativeLayout container = (RelativeLayout) convertView.findViewById(AppResources.IdRes.container);
            // The height is set back to 50 dp every time, because a recycled header may have been
            // shrunk to 1 pixel for an empty group. For example, on a display density of 2.0 this
            // is 100 pixels.
            final int headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
            container.setLayoutParams(params);
            indicator.setVisibility(View.VISIBLE);
            // The indicator shows minus while the group is open and plus while it is closed.
            if (isExpanded) {
                indicator.setImageResource(AppResources.DrawableRes.ic_minus);
            } else {
                indicator.setImageResource(AppResources.DrawableRes.ic_plus);
            }
        }


        TextView lblListHeader = (TextView) convertView
                .findViewById(AppResources.IdRes.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        // The background check uses an exact match with the towns-and-services string, while the
        // shrink check above uses contains. A title that only includes that string keeps full
        // height but is grey.
        if (convertView != null &&
                headerTitle.equals(context.getString(AppResources.StringRes.towns_amp_services))) {
            convertView.setBackgroundColor(Color.BLACK);
        } else {
            convertView.setBackgroundColor(Color.GRAY);
        }


        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the stored list directly. The reversed order used for the opposite direction is
        // applied only in getChildView.
        return this.childrenByGroup.get(this.groupNames.get(groupPosition))
                .get(childPosition);
    }

    /**
     * Picks the badge colour from the sign of delta: zero, negative and positive each get their
     * own colour. NaN fails all three comparisons, so it returns 0.
     */
    private int colorForDelta(double delta) {
        if (delta == 0.0) {
            return Color.parseColor("#FFCC66");
        } else if (delta < 0.0) {
            return Color.parseColor("#FF3333");
        } else if (delta > 0.0) {
            return Color.parseColor("#33CC66");
        } else {
            return 0;
        }
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Waypoint childInfo;
        boolean defIsForward = units.isDirectionDefault();
        // With a route selected and the direction not the default, rows are read from the end. In
        // a group of 5, childPosition 0 shows index 4 and childPosition 4 shows index 0.
        if (trailStore.isRouteSelected() && !defIsForward) {
            int m = this.childrenByGroup.get(this.groupNames.get(groupPosition)).size();
            childInfo = (Waypoint) getChild(groupPosition, m - childPosition - 1);
        } else {
            childInfo = (Waypoint) getChild(groupPosition, childPosition);
        }

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(AppResources.LayoutRes.row, null);
        }

        ImageView icon = (ImageView) convertView.findViewById(AppResources.IdRes.guide_icon);
        TextView title = (TextView) convertView.findViewById(AppResources.IdRes.guide_text);
        TextView altid = (TextView) convertView.findViewById(AppResources.IdRes.altid_text);

        TextView infoText = (TextView) convertView.findViewById(AppResources.IdRes.mile_text);

        LinearLayout distanceTo = (LinearLayout) convertView.findViewById(AppResources.IdRes.distance_to_container);
        TextView distanceToText = (TextView) convertView.findViewById(AppResources.IdRes.distance_to_text);
        TextView distanceToText2 = (TextView) convertView.findViewById(AppResources.IdRes.distance_to_text2);

        // Hide distance labels for points without an id, or when distances are not shown for the selected route
        int ptIdRaw = childInfo.getIdValue();
        if (ptIdRaw == -1 || (!showDistance && trailStore.isRouteSelected())) {
            distanceTo.setVisibility(View.GONE);
            distanceToText.setVisibility(View.GONE);
            distanceToText2.setVisibility(View.GONE);
        } else {
            // Visibility is set back here because a recycled row may have had these labels hidden
            // by an earlier binding.
            distanceTo.setVisibility(View.VISIBLE);
            distanceToText.setVisibility(View.VISIBLE);
            distanceToText2.setVisibility(View.VISIBLE);
        }

        String titleText = trailStore.getLocalizedName(childInfo);
        // getIconsRawParts must yield at least one part. The first part picks both the marker
        // drawable and the my-location layout below.
        String icons[] = childInfo.getIconsRawParts();
        String selectedIcon = icons[0];

        double trailDistance = childInfo.getTrailDistanceValue();
        String wpIdRaw = childInfo.getWaypointIdValue();
        boolean routeSelected = trailStore.isRouteSelected();
        String altIdRaw = childInfo.getAlternateIdValue();
        // The alternate id line is shown only for a non-null, non-empty value, and hidden
        // otherwise.
        if (altIdRaw != null && !altIdRaw.equals("")) {
            altid.setText(altIdRaw);
            altid.setVisibility(View.VISIBLE);
        } else {
            altid.setVisibility(View.GONE);
        }

        // The drawable is looked up by field name through reflection. If the name is unknown, the
        // stack trace is printed and the row shows no icon.
        icon.setImageDrawable(null);
        try {
            int rid;
            if (selectedIcon.equals("my_location")) {
                rid = AppResources.DrawableRes.class.getField("ic_my_location").getInt(null);
            } else {
                rid = AppResources.DrawableRes.class.getField("mkr_" + selectedIcon).getInt(null);
            }
            icon.setImageResource(rid);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        title.setText(titleText);
        title.setTextSize(15);
        title.setTextColor(Color.DKGRAY);
        title.setTypeface(null, Typeface.BOLD);

        String dist;
        // wpIdRaw must not be null. The my-location entry shows the localized label, and every
        // other entry shows the route summary built by TrailPurchaseHelper.
        if (wpIdRaw.equals("my_location")) {
            dist = context.getString(AppResources.StringRes.my_location);
        } else {
            dist = trailStore.buildRouteSummary(childInfo);
        }
        // A null summary becomes an empty string, so setText never receives null.
        if (dist == null) dist = "";
        infoText.setText(dist);
        distanceToText.setTextColor(Color.DKGRAY);

        if (selectedIcon.equals("my_location")) {
            //My Location specific
            altid.setVisibility(View.GONE);
            // The my-location row uses the summary text as its title, in larger, blue, bold-italic
            // type. infoText is then replaced by the on/off-trail text.
            title.setText(dist);
            title.setTextSize(22);
            title.setTextColor(Color.BLUE);
            title.setTypeface(null, Typeface.BOLD | Typeface.ITALIC);

            String dtPart;
            // -1 means no nearest trail point was found
            if (offTrailDistance != -1) {
                String offTrail = context.getString(AppResources.StringRes.off_trail);

                // Below 10 the row reads on trail. From 10 up to below 200, the value goes through
                // toDisplayElevation with the elevation unit. At 200 or more, it goes through
                // convertToDisplayDistance with the plural distance unit. For example, 150 takes
                // the elevation branch and 350 takes the distance branch.
                if (offTrailDistance < 10) {
                    dtPart = context.getString(AppResources.StringRes.on_trail);
                } else if (offTrailDistance < 200) {
                    double feetF = units.toDisplayElevation(offTrailDistance);
                    String otherUnit = units.getElevationUnit();
                    dtPart = String.format(this.context.getString(AppResources.StringRes.x_miles_off_trail), feetF, otherUnit, offTrail);
                } else {
                    double feetF = units.convertToDisplayDistance(offTrailDistance);
                    String otherUnit = units.getDistanceUnitWordPlural();
                    dtPart = String.format(this.context.getString(AppResources.StringRes.x_miles_off_trail), feetF, otherUnit, offTrail);
                }
            } else {
                dtPart = "";
            }
            infoText.setText(dtPart);

            // The badge is forced visible here only when distances are shown or no route is
            // selected. Otherwise the visibility chosen above stands.
            if (showDistance || !trailStore.isRouteSelected()) {
                distanceTo.setVisibility(View.VISIBLE);
            }

            String toMyLocation = context.getString(AppResources.StringRes.my_location);

            distanceTo.setBackgroundColor(Color.BLUE);
            distanceToText.setBackgroundColor(Color.BLUE);
            distanceToText.setText(toMyLocation);
            distanceToText.setTextColor(Color.WHITE);
            distanceToText2.setVisibility(View.GONE);

        } else if (nearestTrail == null || ptIdRaw == -1) {
            // Without a nearest trail point or a waypoint id, there is nothing to measure from, so
            // the badge stays hidden.
            distanceTo.setVisibility(View.GONE);
        } else {
            if (showDistance || !trailStore.isRouteSelected()) {
                distanceTo.setVisibility(View.VISIBLE);
            }

            //Not MY LOCATION
            double direction = trailDistance - nearestTrail.getDistance();
            if (routeSelected && !units.isDirectionDefault()) {
                // When reading in the non-default direction, the sign flips, so the 2.5 above
                // becomes -2.5 and shows as behind.
                direction = direction * -1.0;
            }

            String awayLoc = null;

            String unit;
            double trailDirectionF = units.convertToDisplayDistance(direction);
            double awayD;

            // The number is shown as an absolute value, so the sign appears only through the ahead
            // or behind word and the colour.
            String part1 = "" + distanceCalc.roundTo(Math.abs(trailDirectionF), 1);
            unit = units.getDistanceUnitPlural();

            int color;
            // The converted value picks the label: negative means behind, positive means ahead,
            // and exactly zero means this is the closest point.
            if (trailDirectionF < 0) {
                awayLoc = unit + " " + this.context.getString(AppResources.StringRes.behind);
                color = colorForDelta(-1.0);
            } else if (trailDirectionF > 0) {
                awayLoc = unit + " " + this.context.getString(AppResources.StringRes.ahead);
                color = colorForDelta(1.0);
            } else {
                part1 = this.context.getString(AppResources.StringRes.closest_point);
                Location myLoc = distanceCalc.getStoredLocation(TrailGuideAdapter.this.context);
                // A stored location of exactly 0,0 skips the distance line, leaving awayLoc null,
                // so the second label is hidden.
                if (myLoc.getLatitude() != 0.0 || myLoc.getLongitude() != 0.0) {
                    awayD = distanceCalc.haversineDistance(myLoc.getLatitude(), childInfo.getLatitudeValue(), myLoc.getLongitude(), childInfo.getLongitudeValue());
                    // Under 200, the value is shown with the elevation unit, and unit is switched
                    // to match. At 200 or more, it goes through convertToDisplayDistance and keeps
                    // the plural distance unit.
                    if (awayD < 200) {
                        awayD = units.toDisplayElevation(awayD);
                        unit = units.getElevationUnit();
                    } else {
                        awayD = units.convertToDisplayDistance(awayD);
                    }
                    awayLoc = String.format(this.context.getString(AppResources.StringRes.x_miles_away), awayD, unit);
                }
                color = colorForDelta(0.0);
            }

            distanceTo.setBackgroundColor(color);
            distanceToText.setBackgroundColor(color);

            distanceToText.setText(part1);
            if (awayLoc != null) {
                distanceToText2.setVisibility(View.VISIBLE);
                distanceToText2.setBackgroundColor(color);
                distanceToText2.setText(awayLoc);
            } else {
                distanceToText2.setVisibility(View.GONE);
            }
        }

        // The row's tag carries the waypoint id string, so code holding the view can tell which
        // waypoint it shows.
        convertView.setTag(wpIdRaw);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
