package com.ellelor.hsa_library;

import com.ellelor.hsa_library.utils.BoolListener;

/**
 * When the trail update started from the menu has finished, the menu may start another and the
 * map is loaded again for the current trail.
 */
class RouteLoadCallbackAdapter implements BoolListener {
    final RouteMapFragment.TrailSelectorItem item;

    RouteLoadCallbackAdapter(RouteMapFragment.TrailSelectorItem item) {
        this.item = item;
    }

    @Override
    public void onResult(boolean success) {
        // This runs whatever the result. success is ignored, and the flag is cleared before the
        // reload.
        item.opened = false;
        item.outer.loadTrailAsync(AppDefaults.Constants.mapKey);
    }
}
