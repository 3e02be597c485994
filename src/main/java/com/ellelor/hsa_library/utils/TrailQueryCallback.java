/*
 * Handles the result of the first-open trail query for one group. A successful, non-empty result
 * unpins that group's old local copies, and CachedTrailDeleteCallback then pins and processes the
 * new objects. Otherwise a new query on the same class name is built, limited to 1000 rows and
 * filtered by a setting, and passed to DataSyncManager.runFirstOpenQuery.
 */
package com.ellelor.hsa_library.utils;

import com.ellelor.hsa_library.AppResources;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

class TrailQueryCallback implements FindCallback<ParseObject> {

    final String groupName;
    final DataSyncManager owner;

    TrailQueryCallback( DataSyncManager owner,
                        String groupName ) {

        this.owner = owner;
        this.groupName = groupName;
    }

    @Override
    public void done( List<ParseObject> objects,
                      ParseException e ) {
        // An empty list without an exception also takes the fallback query path.
        if( e == null && objects.size() > 0 ) {
            // remove any earlier cached data before pinning the new results
            ParseObject.unpinAllInBackground( "appGroup_" + groupName, new CachedTrailDeleteCallback( this, objects ) );
        } else {
            ParseQuery<ParseObject> freshQuery = ParseQuery.getQuery( groupName );
            // The boolean resource chooses the filter: without in-app purchases only the default
            // trail's androidTrailId is fetched, with them every row of the app group.
            if( !owner.context.getResources().getBoolean( AppResources.BoolResources.in_app_available ) ) {
                freshQuery.whereEqualTo( "androidTrailId", owner.context.getString( AppResources.StringRes.default_trail ) );
            } else {
                freshQuery.whereEqualTo( "appGroup", owner.context.getString( AppResources.StringRes.app_group ) );
            }
            freshQuery.setLimit( 1000 );
            owner.runFirstOpenQuery( freshQuery, groupName );
        }
    }
}
