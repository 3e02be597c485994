package com.ellelor.hsa_library;

import android.view.View;
import android.widget.LinearLayout;

import com.ellelor.hsa_library.utils.RadialMenuWidget;

/**
 * Toggles the radial overlay menu. If it is attached it is removed, otherwise a new one is built
 * and attached.
 */
class OverlayToggleClickListener implements View.OnClickListener {

    final RouteMapFragment fragment;

    OverlayToggleClickListener(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // A menu that exists but has no parent counts as closed and is rebuilt.
        if (fragment.radialMenu != null && (LinearLayout) fragment.radialMenu.getParent() != null) {
            if (fragment.radialMenu != null && fragment.radialMenu.getParent() != null) ((LinearLayout) fragment.radialMenu.getParent()).removeView(fragment.radialMenu);
        } else {
            fragment.addRouteContainer();
            fragment.radialMenu = new RadialMenuWidget(fragment.getActivity().getBaseContext());
            fragment.radialMenu.setAnimationSpeed(0l);
            // The menu is sized to the container's current size, which is 0 if the container has
            // not been laid out yet.
            int width = fragment.menuContainer.getWidth();
            int height = fragment.menuContainer.getHeight();
            fragment.radialMenu.setSize(width, height);
            fragment.radialMenu.setItemSize(24, 45);
            fragment.radialMenu.setTextSize(14);

            // One centre item and six outer items are added in this fixed order.
            fragment.radialMenu.setCenterItem(fragment.new CenterMenuItem());
            fragment.radialMenu.addMenuItem(fragment.new FirstMenuItem());
            fragment.radialMenu.addMenuItem(fragment.new SecondMenuItem());
            fragment.radialMenu.addMenuItem(fragment.new ThirdMenuItem());
            fragment.radialMenu.addMenuItem(fragment.new FourthMenuItem());
            fragment.radialMenu.addMenuItem(fragment.new FifthMenuItem());
            fragment.radialMenu.addMenuItem(fragment.new SixthMenuItem());

            fragment.menuContainer.addView(fragment.radialMenu);
        }
    }
}
