/*
 * Builds the row in code as a vertical LinearLayout of two dark grey text views, a bold name above
 * a plain distance line, and bind fills them from a Waypoint through TrailPurchaseHelper.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelor.hsa_library.model.Waypoint;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

/**
 * A row of the waypoint search results: the waypoint's name and its distance along the trail.
 */
class SearchRowView extends LinearLayout {
    private final TextView name;
    private final TextView distance;

    SearchRowView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // These padding values are pixels, not dp, so the spacing looks smaller on denser screens.
        setPadding(20, 10, 20, 10);
        // The row is clickable so that it receives taps itself.
        setClickable(true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        name = new TextView(context);
        name.setTextColor(Color.DKGRAY);
        name.setTypeface(null, Typeface.BOLD);
        distance = new TextView(context);
        distance.setTextColor(Color.DKGRAY);
        addView(name);
        addView(distance);
    }

    void bind(Waypoint waypoint) {
        // A new helper is made on each bind, from this row's context.
        TrailPurchaseHelper trailHelper = new TrailPurchaseHelper(getContext());
        name.setText(trailHelper.getLocalizedName(waypoint));
        distance.setText(trailHelper.buildRouteSummary(waypoint));
    }
}
