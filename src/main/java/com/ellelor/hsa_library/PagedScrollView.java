package com.ellelor.hsa_library;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The photo strip of a details page: a horizontal row of pages, each one pager width wide. The
 * previous/next buttons move it a page at a time (they count the page shown), so a swipe does not
 * scroll it.
 */
class PagedScrollView extends HorizontalScrollView {

    PagedScrollView(Context context, int pageCount, int pageWidth) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        // The width is one page, so exactly one page shows at a time.
        setLayoutParams(new ViewGroup.LayoutParams(pageWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent lets touches pass without scrolling, so only
        // code moves the strip.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
