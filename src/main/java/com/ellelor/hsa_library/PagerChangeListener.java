/*
 * Keeps the main activity in step with its three-page pager. On each page change it selects the
 * matching action bar navigation item, asks that page's fragment to load its data if needed, and
 * moves the activity's help button with layout params for that page. Fragments are looked up by a
 * tag built from the pager id and the page position. If no fragment carries that tag yet, the
 * loading step is skipped.
 */
package com.ellelor.hsa_library;

import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

class PagerChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final MainActivity activity;
	final android.support.v7.app.ActionBar navigation;
	/**
	 * These are the layout params the help button gets back on the map page.
	 */
	final RelativeLayout.LayoutParams pagerLayoutParams;

	PagerChangeListener(MainActivity mainactivity, android.support.v7.app.ActionBar actionBar, RelativeLayout.LayoutParams layoutparams) {
		activity = mainactivity;
		navigation = actionBar;
		pagerLayoutParams = layoutparams;
	}

	@Override
	public void onPageScrolled(int i, float f, int positionOffsetPixels) {
        // This runs while the pager scrolls off page 0, or when it rests exactly on page 1 or 2.
        // Hiding and then showing the list fragment's view makes the list redraw.
        if((i == 0 && positionOffsetPixels > 0) || (i == 1 && positionOffsetPixels == 0) || (i == 2 && positionOffsetPixels == 0)) {
			String tag = "android:switcher:" + AppResources.IdRes.pager + ":1";
			WaypointListFragment listFragment = (WaypointListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
			if (listFragment != null) {
				// toggle the view's visibility so the list is redrawn
				listFragment.L().setVisibility(View.GONE);
				listFragment.L().setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Page positions match the navigation item indexes one to one.
		navigation.setSelectedNavigationItem(position);
		if(position == 0) {
			RouteMapFragment mapFragment = (RouteMapFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + AppResources.IdRes.pager + ":0");
			if (mapFragment != null) {
				mapFragment.loadWaypointsIfNeeded();
			}
			activity.helpButton.setLayoutParams(pagerLayoutParams);
		}
		if(position == 1) {
			WaypointListFragment listFragment = (WaypointListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + AppResources.IdRes.pager + ":1");
			if (listFragment != null) {
				listFragment.reloadIfNeeded(activity);
			}
			// no margins on this page
			RelativeLayout.LayoutParams tabLayoutMenuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			tabLayoutMenuParams.setMargins(0, 0, 0, 0);
			activity.helpButton.setLayoutParams(tabLayoutMenuParams);

		}

		if(position == 2) {
			ChartFragment chartFragment = (ChartFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + AppResources.IdRes.pager + ":2");
			if (chartFragment != null) {
				chartFragment.ensureDataLoaded(activity);
			}
			// small top margin on this page
			RelativeLayout.LayoutParams tabLayoutMenuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// Convert 4dp to pixels.
			int marginInDp = 4; // value in dp
			// Converts dp to pixels for the current screen density, so at density 2.0, 4dp becomes
			// 8 pixels.
			int marginInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginInDp, activity.getResources().getDisplayMetrics());
			tabLayoutMenuParams.setMargins(0, marginInPixel, 0, 0);
			activity.helpButton.setLayoutParams(tabLayoutMenuParams);

		}
	}
}
