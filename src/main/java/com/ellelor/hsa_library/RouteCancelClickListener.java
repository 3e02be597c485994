/*
 * Cancels the route being drawn on the route map. It restores the full-height map and the menu
 * button, and discards the draft route's pins, its overlay and its stored TrailLine rows. When no
 * route is selected, the current route's overlay is shown again.
 */
package com.ellelor.hsa_library;

import android.view.View;
import android.view.ViewGroup;

import com.ellelor.hsa_library.floatingbutton.FloatingActionButton;
import com.ellelor.hsa_library.model.TrailLine;

import java.util.List;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polyline;

class RouteCancelClickListener implements View.OnClickListener {
    final RouteMapFragment fragment;

    RouteCancelClickListener(RouteMapFragment parent) {
        fragment = parent;
    }

    @Override
    public void onClick(View v) {
        fragment.creatingRoute = false;
        ((FloatingActionButton) fragment.rootView.findViewById(AppResources.IdRes.open_menu)).setVisibility(View.VISIBLE);
        fragment.routeToolsContainer.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = fragment.mapFragment.L().getLayoutParams();
        // The height goes back to MATCH_PARENT now that the route tools container is hidden.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        fragment.mapFragment.L().setLayoutParams(params);
        if (fragment.popupView != null)
            fragment.popupView.setVisibility(View.GONE);

        fragment.routeManager.deleteNewRouteDrafts();
        List<Marker> features = fragment.routeManager.getPins();
        if (features.size() > 0) {
            // Null entries in the pin list are skipped rather than removed.
            for (int i = 0; i < features.size(); i++) {
                Marker feature = features.get(i);
                if (feature != null)
                    feature.remove();
            }
        }
        // "New Route" is the trailOverlays key of the draft line; removing it from both the map
        // and trailOverlays keeps the two in step.
        Polyline overlay = (Polyline) fragment.trailOverlays.get("New Route");
        if (overlay != null) {
            overlay.remove();
            fragment.trailOverlays.remove("New Route");
        }
        fragment.routeManager.reset();

        // Only rows matching both the current mapKey and trailId "New Route" are chosen, so draft
        // lines of other selections are left alone.
        io.realm.RealmResults<TrailLine> trails = fragment.trailLineRealm.f(TrailLine.class).d("selectionId",
                AppDefaults.Constants.mapKey).d("trailId", "New Route").g();

        if (trails.size() > 0) {
            fragment.trailLineRealm.t();
            trails.g();
            fragment.trailLineRealm.A();
        }
        // With no route selected, the overlay stored under getCurrentRouteTag() is made visible
        // again.
        if (!fragment.trailHelper.isRouteSelected()) {
            overlay = (Polyline) fragment.trailOverlays.get(fragment.trailHelper.getCurrentRouteTag());
            if (overlay != null)
                overlay.setVisible(true);
        }
    }
}
