/*
 * Keeps SelectorActivity in step with its ViewPager. During scrolling it hides and reshows a view
 * of the trail list fragment near page transitions. On page 0 with GPS tracking flagged, it
 * refreshes that list with the current trails and clears the flag. On selection it saves the page,
 * syncs the action bar and repositions the help button.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

class SelectorPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final SelectorActivity activity;
    final android.support.v7.app.ActionBar actionBar;
    final RelativeLayout.LayoutParams layoutParams;

    SelectorPageChangeListener(SelectorActivity activity, android.support.v7.app.ActionBar actionBar, RelativeLayout.LayoutParams layoutParams) {
        this.activity = activity;
        this.actionBar = actionBar;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // True while leaving page 0 and when settled on page 1 or 2.
        if (((position == 0) && (positionOffsetPixels > 0))
                || ((position == 1) && (positionOffsetPixels == 0))
                || ((position == 2) && (positionOffsetPixels == 0))) {
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<index>", so index
            // 1 finds the list page.
            TrailListFragment trailFrag = (TrailListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
            if (trailFrag != null) {
                trailFrag.L().setVisibility(View.GONE);
                trailFrag.L().setVisibility(View.VISIBLE);
            }
        }
        Globals globals = Globals.getInstance();
        boolean refresh = globals.isGpsTracking();
        if (position == 0) {
            if (refresh) {
                // The flag is cleared only when the fragment exists, so a missing fragment leaves
                // the refresh pending for a later scroll.
                TrailListFragment trailFrag = (TrailListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
                if (trailFrag != null) {
                    trailFrag.refreshList(activity.getCurrentTrails(), "onPageScrolled");
                    globals.setGpsTracking(false);
                }
            }
        }

    }

    @Override
    public void onPageSelected(int position) {
        String prefsName;
        SharedPreferences.Editor sharedPrefsEditor;
        prefsName = activity.getString(R.string.prefs);
        sharedPrefsEditor = activity.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE).edit();
        // Stored under selector_view_position with a synchronous commit.
        sharedPrefsEditor.putInt("selector_view_position", position);
        sharedPrefsEditor.commit();
        actionBar.setSelectedNavigationItem(position);

        if (position == 0) {
            // Page 0 gets the params passed at construction, page 1 gets fresh wrap-content params
            // with zero margins, and other pages keep the last params set.
            activity.helpButton.setLayoutParams(layoutParams);
        }
        if (position == 1) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            activity.helpButton.setLayoutParams(layoutParams);
        }
    }
}
