package com.ellelor.hsa_library;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.ellelor.hsa_library.model.Trail3;

import java.util.List;

import io.realm.RealmResults;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polyline;

/**
 * Removes the waypoint named in the waypoint panel from the route being built and redraws or
 * discards the route.
 */
class RemovePinClickListener implements View.OnClickListener {

    final RouteMapFragment fragment;

    RemovePinClickListener(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // If only one waypoint remains, removing it leaves an empty route, so the route builder is
        // cleared.
        if (fragment.routeManager.getPinCount() == 1) {
            fragment.newRoutePins.get(0).remove();
            fragment.routeManager.discardNewRoute();
            fragment.popupView.setVisibility(View.GONE);
        } else {
            // The route points are read before removal, so the camera moves below use the old
            // positions.
            List<LatLng> route = fragment.routeManager.getRouteCoordinates("New Route");
            // the waypoint number follows the last '#' in the title
            String title = fragment.tvTitle.getText().toString();
            // A title ending in "#3" gives num 3, which is index 2. A title with no number after
            // the last '#' throws NumberFormatException.
            int num = Integer.parseInt(title.substring(title.lastIndexOf("#") + 1));
            int index = num - 1;
            List currentWaypoints = fragment.routeManager.getPins();
            ((Marker) currentWaypoints.get(index)).remove();
            currentWaypoints.remove(index);
            // Markers are renamed so their suffixes run from 0 to the new count minus one after
            // the removal.
            for (int i = 0; i < currentWaypoints.size(); i++) {
                ((Marker) currentWaypoints.get(i)).setTitle("new_waypoint;" + i);
            }
            fragment.routeManager.setPins(currentWaypoints);
            fragment.popupView.setVisibility(View.GONE);
            fragment.routeManager.removePin(index);
            // With a single waypoint left there is no line, so the overlay and any stored "New
            // Route" trail are removed.
            if (fragment.routeManager.getPinCount() == 1) {
                // If the second waypoint was removed, the camera centres on the first one.
                if (index == 1) {
                    fragment.mapHolder.animateCamera(CameraUpdateFactory.newLatLngZoom(route.get(0), fragment.zoomLevel));
                }
                ((Polyline) fragment.trailOverlays.get("New Route")).remove();
                RealmResults<Trail3> trail = fragment.trailLineRealm.f(Trail3.class).d("selectionId", AppDefaults.Constants.mapKey).d("trailId", "New Route").g();
                if (trail.size() > 0) {
                    fragment.trailLineRealm.t();
                    trail.g();
                    fragment.trailLineRealm.A();
                }
            } else if (fragment.routeManager.getPinCount() >= 2) {
                if (fragment.trailOverlays.containsKey("New Route")) fragment.trailOverlays.remove("New Route").remove();
                // If the last waypoint was removed, the camera moves to the new last point. For
                // example, with three points, removing index 2 centres on route.get(1).
                if (index > 0 && index == fragment.routeManager.getPinCount()) {
                    fragment.mapHolder.animateCamera(CameraUpdateFactory.newLatLngZoom(route.get(index - 1), fragment.zoomLevel));
                }
                fragment.finishNewRoute();
            }
        }
    }

}
