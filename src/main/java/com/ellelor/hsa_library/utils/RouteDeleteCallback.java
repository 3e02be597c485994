/*
 * Second stage of the route refresh that RouteQueryCallback starts. Once the old routes in the
 * appGroup_routes pin group are unpinned, it pins the freshly fetched list there. It then
 * dispatches on the parent's action string to the matching RouteManager step.
 */
package com.ellelor.hsa_library.utils;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * Re-pins the fetched routes once the old ones are unpinned, then runs the pending action.
 */
class RouteDeleteCallback implements DeleteCallback {
    final RouteQueryCallback parent;
    final List routes;

    RouteDeleteCallback(RouteQueryCallback parent, List routes) {
        this.parent = parent;
        this.routes = routes;
    }

    @Override
    public void done(ParseException e) {
        // e is not examined, so pinning and the action run whether or not unpinning succeeded, and
        // the action does not wait for pinning to finish.
        ParseObject.pinAllInBackground("appGroup_routes", routes);
        if (parent.action.equals("update_from_parse")) {
            RouteManager.reconcileRoutes(parent.sync, routes);
        } else if (parent.action.equals("rename_parse_route")) {
            // Rename and delete use only the first route. The list is non-empty because
            // RouteQueryCallback creates this callback only for a non-empty result.
            RouteManager.saveRouteName(parent.sync, parent.route.getRouteName(), (ParseObject) routes.get(0));
        } else if (parent.action.equals("delete_from_parse")) {
            RouteManager.deleteParseRoute(parent.sync, (ParseObject) routes.get(0));
        } else if (parent.action.equals("upload_local_routes")) {
            RouteManager.importParseRoutes(parent.sync, routes);
        }
    }
}
