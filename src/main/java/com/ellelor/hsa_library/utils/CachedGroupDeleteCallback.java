/*
 * Runs after GroupFetchCallback unpins the old local copies of one group. It pins the freshly
 * fetched objects under the same label and hands them to DataSyncManager, choosing buildTrails or
 * storeTrailData by group name.
 */
package com.ellelor.hsa_library.utils;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

class CachedGroupDeleteCallback implements DeleteCallback {

    final List objects;
    final GroupFetchCallback owner;

    CachedGroupDeleteCallback( GroupFetchCallback owner,
                               List objects ) {

        this.owner = owner;
        this.objects = objects;
    }

    @Override
    public void done( ParseException e ) {
        // The label is "appGroup_" plus the group name, so "TrailObject" pins under
        // "appGroup_TrailObject". This runs whether or not the unpin reported an exception.
        ParseObject.pinAllInBackground( "appGroup_" + owner.groupName, objects );
        if( owner.groupName.equals( "TrailObject" ) ) {
            owner.owner.buildTrails( objects );
        }

        if( owner.groupName.equals( "MapAndPhotoSize" ) ) {
            owner.owner.storeTrailData( objects );
        }
    }
}
