package com.ellelor.hsa_library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the main and selector screens, inflated from their layouts.
 */
public class CustomViewPager extends android.support.v4.view.ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor; without it the screens' layouts cannot inflate.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
