/*
 * Toggles RouteMapFragment's menu sheet. When the current MenuWidget is attached to a parent, a
 * click removes it from that LinearLayout. Otherwise a click builds a new MenuWidget sized to
 * routeContainer, fills it with a close item in the center and six menu items, and adds it to
 * routeContainer.
 */
package com.ellelor.hsa_library;

import android.view.View;
import android.widget.LinearLayout;

import com.ellelor.hsa_library.utils.MenuWidget;

class OverlayToggleClickListener implements View.OnClickListener {

    final RouteMapFragment fragment;

    OverlayToggleClickListener(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        if (fragment.menuSheet != null && (LinearLayout) fragment.menuSheet.getParent() != null) {
            // The parent is cast to LinearLayout, so a sheet attached to any other ViewGroup type
            // throws ClassCastException here.
            if (fragment.menuSheet != null && fragment.menuSheet.getParent() != null) ((LinearLayout) fragment.menuSheet.getParent()).removeView(fragment.menuSheet);
        } else {
            // Called before routeContainer's width and height are read below; a view that has not
            // been laid out yet reports 0 for both.
            fragment.addRouteContainer();
            // A fresh widget is built on every open, so a detached sheet is replaced rather than
            // reused.
            fragment.menuSheet = new MenuWidget(fragment.getActivity().getBaseContext());
            fragment.menuSheet.setAnimationSpeed(0l);
            int width = fragment.routeContainer.getWidth();
            int height = fragment.routeContainer.getHeight();
            fragment.menuSheet.setSize(width, height);
            fragment.menuSheet.setItemSize(24, 45);
            fragment.menuSheet.setTextSize(14);

            // Each item is an inner-class instance bound to this fragment instance.
            fragment.menuSheet.setCenterItem(fragment.new CloseItem());
            fragment.menuSheet.addMenuItem(fragment.new RoutesMenuItem());
            fragment.menuSheet.addMenuItem(fragment.new ExtrasMenuItem());
            fragment.menuSheet.addMenuItem(fragment.new ShareMenuItem());
            fragment.menuSheet.addMenuItem(fragment.new MapsMenuItem());
            fragment.menuSheet.addMenuItem(fragment.new GpsSettingsItem());
            fragment.menuSheet.addMenuItem(fragment.new TrailSelectorItem());

            fragment.routeContainer.addView(fragment.menuSheet);
        }
    }
}
