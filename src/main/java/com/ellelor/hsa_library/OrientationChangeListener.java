/*
 * Orientation callback for the route map; each reported change, whatever the angle, only sets the
 * fragment's orientationChanged flag.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationChangeListener extends OrientationEventListener
 {
    final RouteMapFragment owner;

    OrientationChangeListener(RouteMapFragment routeMapFragment, Context context, int i) {
        super(context, i);
        owner = routeMapFragment;
    }

    @Override
    public void onOrientationChanged(int i) {
        //Flag the orientation change for the map
        owner.orientationChanged = true;
    }
}
