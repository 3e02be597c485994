/*
 * Handles a fetched group for DataSyncManager. On success it first unpins every local object
 * labelled for the group; CachedGroupDeleteCallback then pins the new list and builds trails or
 * stores trail data. On an error or empty result it reports failure. The first failure shows a
 * warning dialog, chosen by network state, and only that dialog's OK button reports false. Later
 * failures report false at once, because a preference records that the warning was already shown.
 */
package com.ellelor.hsa_library.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.ellelor.hsa_library.AppResources;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

class GroupFetchCallback implements FindCallback<ParseObject> {

    final DataSyncManager owner;
    final String groupName;

    GroupFetchCallback( DataSyncManager owner,
                        String group ) {

        this.owner = owner;
        this.groupName = group;
    }

    @Override
    public void done( List<ParseObject> objects,
                      ParseException e ) {
        // Unlike FetchResultCallback, a null list counts as failure here rather than being read.
        if( e == null && objects != null && objects.size() > 0 ) {
            // remove the related cached data
            ParseObject.unpinAllInBackground( "appGroup_" + groupName, new CachedGroupDeleteCallback( this, objects ) );
        } else {
            // Without a context (its screen is gone) no alert can be shown.
            if(owner.context == null) {
                // Returning here means loadListener gets no result for this call.
                return;
            }
            // show a popup explaining the situation
            String prefsName = owner.context.getString(AppResources.StringRes.prefs);
            // The preferences file name comes from a string resource; the shown flag lives under
            // the key internet_warning_displayed.
            SharedPreferences prefs = owner.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            Boolean alertMsgDisplayed = prefs.getBoolean("internet_warning_displayed", false);
            if(!alertMsgDisplayed) {
                // The flag is written with commit before the dialog appears, so even if the dialog
                // is never answered, the next failure skips it and reports false directly.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("internet_warning_displayed", true);
                editor.commit();
                // the message depends on whether the phone is connected to a network
                TrailPurchaseHelper checker = new TrailPurchaseHelper(owner.context);
                // Online, the alert blames the download; offline, it asks for a connection. Both
                // OK listeners report false to loadListener.
                if(checker.isOnline()) {
                    AlertDialog alert = new AlertDialog.Builder(owner.context)
                            .setTitle(AppResources.StringRes.problem_downloading_file)
                            .setMessage(owner.context.getString(AppResources.StringRes.there_was_a_problem_setting_up_the_data))
                            .setCancelable(false)
                            .setPositiveButton(AppResources.StringRes.ok, new InternetWarningOkListener(this) )
                            .show();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner.context)
                            .setTitle(AppResources.StringRes.internet_connection_alert)
                            .setMessage(owner.context.getString(AppResources.StringRes.you_must_have_an_internet_connection_please_check))
                            .setCancelable(false)
                            .setPositiveButton(AppResources.StringRes.ok, new NetworkAlertOkListener(this));
                    if(owner.context != null) {
                        builder.show();
                    }
                }
            } else {
                // The warning was shown before: report the failure without it.
                owner.loadListener.onResult(false);
            }
        }
    }
}
