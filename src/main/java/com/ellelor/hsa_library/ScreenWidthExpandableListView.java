/*
 * Expandable list view that measures itself at no more than 80 percent of the screen width. Its
 * height can grow up to a large cap, and it swallows IllegalArgumentException when it is detached
 * from the window.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ExpandableListView;

public class ScreenWidthExpandableListView extends ExpandableListView {

    Context context;

    public ScreenWidthExpandableListView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ignore IllegalArgumentException
        try {
            super.onDetachedFromWindow();

        } catch (IllegalArgumentException ignored) {}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = (int)(displayMetrics.widthPixels * 0.8);

        // With AT_MOST and 20000, the list can report a height of up to 20000 pixels instead of
        // the height its parent offers.
        int expandSpec = MeasureSpec.makeMeasureSpec(20000, MeasureSpec.AT_MOST);

        width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);

        super.onMeasure(width, expandSpec);
    }
}
