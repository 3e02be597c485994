/*
 * Runs after TrailQueryCallback unpins the old local copies of a group. It pins the new query
 * results under the same label, then passes them to DataSyncManager through buildTrails or
 * storeTrailData, depending on the group name.
 */
package com.ellelor.hsa_library.utils;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

class CachedTrailDeleteCallback implements DeleteCallback {

    final List objects;
    final TrailQueryCallback owner;

    CachedTrailDeleteCallback( TrailQueryCallback owner,
                               List objects
    ) {

        this.owner = owner;
        this.objects = objects;
    }

    @Override
    public void done( ParseException e ) {
        // Results are pinned under "appGroup_" plus the group name, the same label the unpin
        // cleared. Names other than the two below are only pinned.
        ParseObject.pinAllInBackground( "appGroup_" + owner.groupName, objects );
        if( owner.groupName.equals( "TrailObject" ) ) {
            owner.owner.buildTrails( objects );
        }
        if( owner.groupName.equals( "MapAndPhotoSize" ) ) {
            owner.owner.storeTrailData( objects );
        }
    }
}
