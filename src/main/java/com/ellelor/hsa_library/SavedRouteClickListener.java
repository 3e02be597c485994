/*
 * Chains two list dialogs. The first click takes a saved route name from routeNames and opens a
 * dialog of actions for it, and RouteActionListener then shows, renames or deletes that route on
 * the RouteMapFragment. Showing and deleting hide or remove the route's map line kept in
 * trailOverlays. When the current route changes, they also reset the current route on trailHelper
 * and reload the map's waypoints.
 */
package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A saved route picked from the list can be shown on the map, renamed or deleted. The entry shown
 * when there are no saved routes does nothing.
 */
class SavedRouteClickListener implements DialogInterface.OnClickListener {
    final RouteMapFragment.SavedRoutesItem parent;
    final String[] routeNames;

    SavedRouteClickListener(RouteMapFragment.SavedRoutesItem parent, String[] routeNames) {
        this.parent = parent;
        this.routeNames = routeNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RouteMapFragment fragment = parent.outer;
        String name = routeNames[which];
        // The placeholder entry is matched by its text; the dialog stays open and nothing happens.
        if (name.equals(fragment.B().getString(R.string.no_saved_routes)))
            return;
        dialog.dismiss();
        // The order of these actions sets the which values RouteActionListener tests: 0 shows, 1
        // renames, 2 deletes.
        String[] actions = {fragment.B().getString(R.string.show_route),
                String.format(fragment.B().getString(AppResources.StringRes.rename_routename), name),
                fragment.B().getString(R.string.delete_route)};
        new AlertDialog.Builder(fragment.g()).setTitle(name)
                .setItems(actions, new RouteActionListener(fragment, name)).show();
    }

    static class RouteActionListener implements DialogInterface.OnClickListener {
        final RouteMapFragment fragment;
        final String name;

        RouteActionListener(RouteMapFragment fragment, String name) {
            this.fragment = fragment;
            this.name = name;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 1) {
                fragment.showRenameDialog(name, name);
                return;
            }
            // The line of the route shown until now is hidden, or the deleted route's removed.
            com.androidmapsextensions.Polyline line = which == 2 ? fragment.trailOverlays.remove(name)
                    : fragment.trailOverlays.get(fragment.trailHelper.getCurrentRouteTag());
            // When showing a route (which is 0), the current line is hidden only if
            // isRouteSelected returns false.
            if (line != null && which == 2)
                line.remove();
            else if (line != null && !fragment.trailHelper.isRouteSelected())
                line.setVisible(false);
            if (which == 2) {
                fragment.routeManager.deleteRoute(name);
                fragment.deleteRoute(name);
                // Deleting a route other than the current one leaves the map's route as it is.
                if (!name.equals(fragment.trailHelper.getCurrentRouteTag()))
                    return;
            }
            // Showing makes the picked route current, and deleting the current route falls back to
            // mapKey; the three calls below run after this, with the new current route already
            // set.
            fragment.trailHelper.setCurrentRoute(which == 0 ? name : AppDefaults.Constants.mapKey);
            fragment.restoreSelectedRoute();
            fragment.loadRouteWaypoints();
            fragment.notifyListener();
        }
    }
}
