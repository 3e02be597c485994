/*
 * Handles the confirm tap of the comment editor on the trail detail fragment. It first hides the
 * input and its confirm and cancel buttons and shows the add button again, then rejects blank text
 * with an alert. Otherwise it builds a WaypointComment object for the Parse backend, queues it
 * with saveEventually, writes a matching local WaypointComment into the comments Realm, and shows
 * either an offline or a posted dialog. Both of those dialogs' OK handlers reload the fragment's
 * comments. The fragment's latitude, longitude, waypointId, writerId and writerName fields must be
 * set before a tap.
 */
package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.ellelor.hsa_library.model.WaypointComment;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.parse.ParseACL;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

class CommentSubmitListener implements View.OnClickListener {
    final TrailDetailFragment owner;

    CommentSubmitListener(TrailDetailFragment trailDetailFragment) {
        owner = trailDetailFragment;
    }

    @Override
    public void onClick(View v) {
        //Return buttons back to view mode
        owner.commentInput.setVisibility(View.GONE);
        owner.confirmButton.setVisibility(View.GONE);
        owner.cancelButton.setVisibility(View.GONE);
        owner.addCommentButton.setVisibility(View.VISIBLE);
        // Trimming makes input of only spaces count as blank, and stores the text without
        // surrounding whitespace.
        String desc = owner.commentInput.getText().toString().trim();
        if ((desc == null) || (desc.equals(""))) {
            // The blank-entry alert cannot be dismissed by back or outside taps, so the user must
            // press OK; its handler is given this listener.
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
            builder.setTitle(AppResources.StringRes.entry_is_blank)
                    .setMessage(AppResources.StringRes.please_enter_some_text)
                    .setCancelable(false)
                    .setPositiveButton(AppResources.StringRes.ok, new OfflineAlertDismissListener(this))
                    .show();
        } else {
            //Create new record and transmit to server
            Date notionalDate = new Date();
            // The point is built from the fragment's latitude and longitude fields as given.
            ParseGeoPoint pnt = new ParseGeoPoint(owner.latitude, owner.longitude);
            // Each put key becomes a column of the backend WaypointComment class, so renaming a
            // key stores the value under a different column.
            ParseObject commentObject = new ParseObject("WaypointComment");
            commentObject.put("commentText", desc);
            // The same Date instance is reused for every timestamp of the local copy below, so
            // server and local records carry one time.
            commentObject.put("dateWritten", notionalDate);
            commentObject.put("location", pnt);
            commentObject.put("waypointID", owner.waypointId);
            commentObject.put("writerID", owner.writerId);
            commentObject.put("writerName", owner.writerName);
            // Anyone may read the comment, no one may write it publicly, and the admin role may
            // both read and write it.
            ParseACL pACL = new ParseACL();
            pACL.setPublicReadAccess(true);
            pACL.setPublicWriteAccess(false);
            pACL.setRoleWriteAccess("admin", true);
            pACL.setRoleReadAccess("admin", true);
            ParseUser user = ParseUser.getCurrentUser();
            // With no signed-in user, or one without a username, no per-user grant is added and
            // only the admin role can edit the comment.
            if ((user != null) && (user.getUsername() != null)) {
                //Grant the signed-in user read and write access to the comment
                pACL.setWriteAccess(ParseUser.getCurrentUser(), true);
                pACL.setReadAccess(ParseUser.getCurrentUser(), true);
            }
            commentObject.setACL(pACL);
            // saveEventually queues the save and sends it when a connection is available, so this
            // method neither waits for nor learns the outcome; that is why an offline entry can
            // still be reported as queued.
            commentObject.saveEventually();
            // The local copy mirrors the server record so the comment is stored on the device
            // whatever the network state; notionalDate fills all three date arguments and writerId
            // is passed twice.
            WaypointComment comment = new WaypointComment(notionalDate, desc, notionalDate, false,
                    false, false, pnt, notionalDate, owner.waypointId, owner.writerId, owner.writerId, owner.writerName);
            // The realm is closed right after the write, so no handle outlives this click.
            io.realm.Realm commentsRealm = new RealmInstances().openCommentsRealm(owner.getActivity());
            commentsRealm.t();
            commentsRealm.e(comment);
            commentsRealm.A();
            commentsRealm.close();
            //Get preferences file
            String prefsName = owner.getActivity().getString(AppResources.StringRes.prefs);
            SharedPreferences prefs = owner.getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            //Provide feedback based on network status
            if (prefs.getBoolean("show_offlinealert", true) && (!owner.trailFormatter.isOnline())) {
                View checkBoxView = View.inflate(owner.getActivity(), AppResources.LayoutRes.checkbox, null);
                CheckBox checkBox = (CheckBox) checkBoxView.findViewById(AppResources.IdRes.checkbox);
                // The check listener receives the prefs file name read above, along with this
                // listener.
                checkBox.setOnCheckedChangeListener(new OfflineAlertCheckListener(this, prefsName));
                checkBox.setBackgroundColor(Color.WHITE);
                checkBox.setText(AppResources.StringRes.do_not_show_this_again);
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
                builder.setTitle(AppResources.StringRes.currently_offline)
                        .setMessage(AppResources.StringRes.your_entry_will_be_posted)
                        .setView(checkBoxView)
                        .setCancelable(false)
                        .setPositiveButton(AppResources.StringRes.ok, new CommentOfflineOkListener(this))
                        .show();
            } else {
                //Standard online dialog instead
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
                builder.setTitle(AppResources.StringRes.entry_received)
                        .setMessage(AppResources.StringRes.your_entry_has_been_posted)
                        .setCancelable(false)
                        .setPositiveButton(AppResources.StringRes.ok, new CommentPostedOkListener(this))
                        .show();
            }
        }
    }
}
