// Stand-in for fgelv's FloatingGroupExpandableListView: a plain ExpandableListView (no floating group header).
package com.diegocarloslima.fgelv.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class FloatingGroupExpandableListView extends ExpandableListView {
    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
