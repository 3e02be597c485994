/*
 * Handles the result of a Parse find for one class name on behalf of DataSyncManager. A
 * successful, non-empty result goes straight to buildTrails or storeTrailData. An empty result or
 * an error shows a non-cancelable alert instead, and its OK button, through AlertDismissListener,
 * reports false to loadListener. No pinning happens here, unlike in the group and trail callbacks.
 */
package com.ellelor.hsa_library.utils;

import android.app.AlertDialog;

import com.ellelor.hsa_library.AppResources;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

class FetchResultCallback implements FindCallback<ParseObject> {

    final String groupName;
    final DataSyncManager owner;

    FetchResultCallback( DataSyncManager owner, String group ) {
        this.owner = owner;
        this.groupName = group;
    }

    @Override
    public void done( List<ParseObject> objects, ParseException e ) {
        // An empty list with no exception is handled as a failure and falls into the alert branch.
        if(e == null && objects.size() > 0) {
            // Only these two class names are acted on; any other group name with results does
            // nothing.
            if(groupName.equals("TrailObject")) {
                owner.buildTrails(objects);
            }
            if(groupName.equals("MapAndPhotoSize")) {
                owner.storeTrailData(objects);
            }
        }
        else {
            // Without a context (its screen is gone) no alert can be shown.
            if(owner.context == null) {
                return;
            }
            // Because the dialog is not cancelable, dismissal comes through the OK button, and
            // that is what reports the failure.
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.context)
                    .setTitle(AppResources.StringRes.internet_connection_alert)
                    .setMessage(owner.context.getString(AppResources.StringRes.there_was_a_problem_setting_up_the_data))
                    .setCancelable(false)
                    .setPositiveButton(AppResources.StringRes.ok, new AlertDismissListener(this));
            if(owner.context != null) {
                builder.show();
            }
        }
    }
}
