/*
 * Repeating task for the route map. Each tick grows every tagged point's radius, reselects the
 * active waypoint, and reposts itself one second later on the UI handler.
 */
package com.ellelor.hsa_library;

class InfoWindowTicker implements Runnable {
    final RouteMapFragment owner;

    InfoWindowTicker(RouteMapFragment routeMapFragment) {
        owner = routeMapFragment;
    }

    @Override
    public void run() {
        for (RouteMapFragment.TaggedPoint wp : owner.taggedPoints) {
            // Each tick multiplies the radius by three and adds seven; for example, 1 becomes 10,
            // then 37.
            wp.radius = wp.radius * 3 + 7;
        }
        owner.selectActiveWaypoint();
        owner.uiHandler.postDelayed(this, 1000);
    }
}
