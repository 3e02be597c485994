/*
 * First stage of a route refresh. When the Parse query returns routes, it unpins the
 * appGroup_routes group and hands the list to RouteDeleteCallback, which re-pins the list and runs
 * the action. The query is kept for the local fallback.
 */
package com.ellelor.hsa_library.utils;

import com.ellelor.hsa_library.model.Trail;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

class RouteQueryCallback implements FindCallback<ParseObject> {
    final RouteManager sync;
    final String action;
    final Trail route;
    final ParseQuery query;

    RouteQueryCallback(RouteManager sync, String action, Trail route, ParseQuery query) {
        this.sync = sync;
        this.action = action;
        this.route = route;
        this.query = query;
    }

    @Override
    public void done(List<ParseObject> list, ParseException e) {
        if (e == null && list.size() > 0) {
            ParseObject.unpinAllInBackground("appGroup_routes", new RouteDeleteCallback(this, list));
        } else {
            // On an error or no results, the same route, query and action go to
            // RouteManager.queryLocalRoute instead.
            RouteManager.queryLocalRoute(sync, route, query, action);
        }
    }
}
