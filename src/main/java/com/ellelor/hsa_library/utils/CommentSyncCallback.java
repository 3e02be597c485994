/*
 * Receives each page of the nearby-comment query that DataSyncManager runs. Each page is appended
 * to the manager's shared commentObjects list. A full page makes it re-issue the same bounded
 * query with a larger skip, so this callback runs again for the next page. Once a short page
 * arrives, every collected ParseObject becomes a WaypointComment and the whole batch goes into the
 * Realm returned by RealmInstances.clearComments. The Globals fetching-comments flag is cleared at
 * the end of every call.
 */
package com.ellelor.hsa_library.utils;

import com.ellelor.hsa_library.Globals;
import com.ellelor.hsa_library.model.WaypointComment;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pages through nearby comments 1000 at a time, collecting them in owner.commentObjects, then writes
 * them all to the comments Realm in one pass.
 */
class CommentSyncCallback implements FindCallback<ParseObject> {
    /**
     * Holds the paging state shared by every page of one sync (commentObjects, commentSkip,
     * bounds) and the context used for Realm.
     */
    final DataSyncManager owner;

    CommentSyncCallback(DataSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void done( List<ParseObject> objects, ParseException e ) {
        Globals gl = Globals.getInstance();
        // On a Parse error nothing is appended and nothing is written to Realm; only the flag at
        // the end is cleared.
        if (e == null) {
            if (objects != null && objects.size() > 0) {
                // Results build up across pages, so commentObjects must be empty before the first
                // query.
                owner.commentObjects.addAll(objects);
            }

            // a full page means more results may be waiting
            if (objects != null && objects.size() == 1000) {
                // commentSkip is the skip offset. The second page skips 1000, the third 2000, and so
                // on.
                owner.commentSkip += 1000;
                // With 2500 matches, two pages of 1000 come here, with skip 1000 and then 2000.
                // The third page has 500, so all 2500 are written. With exactly 1000 matches, one
                // extra empty page is fetched before writing.
                ParseQuery<ParseObject> redoQuery = owner.buildNearbyCommentQuery(owner.bounds);
                redoQuery.setSkip(owner.commentSkip);
                redoQuery.setLimit(1000);
                redoQuery.findInBackground(owner.createCommentCallback());
            } else if (!owner.commentObjects.isEmpty()) {
                List<WaypointComment> commentObjectList = new ArrayList<>();
                for (int i = 0; i < owner.commentObjects.size(); i++) {
                    ParseObject parseObject = owner.commentObjects.get(i);

                    Date createdAt = parseObject.getCreatedAt();
                    String commentText = parseObject.getString("commentText");
                    Date dateWritten = parseObject.getDate("dateWritten");
                    // get returns null for a field that is missing, so an absent deleted, flagged
                    // or isPrivate value becomes false instead of being read with getBoolean.
                    boolean deleted = parseObject.get("deleted") == null ? false : parseObject.getBoolean("deleted");
                    boolean flagged = parseObject.get("flagged") == null ? false : parseObject.getBoolean("flagged");
                    boolean isPrivate = parseObject.get("isPrivate") == null ? false : parseObject.getBoolean("isPrivate");
                    ParseGeoPoint locationGeoPoint = parseObject.getParseGeoPoint("location");
                    Date updatedAt = parseObject.getUpdatedAt();
                    String waypointID = parseObject.getString("waypointID");
                    String writer = parseObject.getString("writer");
                    String writerID = parseObject.getString("writerID");
                    String writerName = parseObject.getString("writerName");
                    WaypointComment comment = new WaypointComment(createdAt, commentText, dateWritten, deleted, flagged, isPrivate, locationGeoPoint, updatedAt, waypointID, writer, writerID, writerName);
                    commentObjectList.add(comment);
                }
                // When no comments were collected at all, this block is skipped, so clearComments
                // is never called and the comments Realm is left untouched.
                RealmInstances instances = new RealmInstances();
                io.realm.Realm realm = instances.clearComments(owner.context);
                // The converted list goes to realm.a between the t and A calls, and the Realm is
                // closed afterwards.
                realm.t();
                realm.a(commentObjectList);
                realm.A();
                realm.close();
            }
        }
        // Runs on every call: after an error, after the write, and also right after the next page
        // has been queued.
        gl.setFetchingComments(false);
    }
}
