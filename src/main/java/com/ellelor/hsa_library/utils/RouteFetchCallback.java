/*
 * Handles a Parse route query by passing the results to the RouteManager step that the action
 * string names. Unlike RouteQueryCallback, it neither unpins nor re-pins, and it has no local
 * fallback.
 */
package com.ellelor.hsa_library.utils;

import com.ellelor.hsa_library.model.Trail;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * A callback for FindCallback when fetching Parse routes.
 */
class RouteFetchCallback implements FindCallback<ParseObject> {
    final RouteManager sync;
    final String action;
    final Trail route;

    RouteFetchCallback(RouteManager sync, String action, Trail route) {
        this.sync = sync;
        this.action = action;
        this.route = route;
    }

    @Override
    public void done(List<ParseObject> routes, ParseException e) {
        // An error or an empty list skips every action except upload_local_routes, which still
        // runs the import, with null routes.
        if (e == null && routes.size() > 0) {
            if (action.equals("update_from_parse")) {
                RouteManager.reconcileRoutes(sync, routes);
            } else if (action.equals("rename_parse_route")) {
                // Rename and delete use only routes.get(0), so a query that matches several routes
                // affects only the first.
                RouteManager.saveRouteName(sync, route.getRouteName(), routes.get(0));
            } else if (action.equals("delete_from_parse")) {
                RouteManager.deleteParseRoute(sync, routes.get(0));
            } else if (action.equals("upload_local_routes")) {
                RouteManager.importParseRoutes(sync, routes);
            }
        } else {
            if (action.equals("upload_local_routes")) {
                RouteManager.importParseRoutes(sync, null);
            }
        }
    }
}
