/*
 * Opens the SelectorFilter screen for a result, but only when filter headers are stored locally
 * and no map download is running; otherwise the tap does nothing.
 */
package com.ellelor.hsa_library;

import android.content.Intent;
import android.view.View;

import com.ellelor.hsa_library.model.FilterHeader;
import com.ellelor.hsa_library.utils.RealmInstances;

import io.realm.Realm;
import io.realm.RealmResults;

 class FilterOpenClickListener implements View.OnClickListener {
    final SelectorActivity activity;

     FilterOpenClickListener(SelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RealmInstances realmInstances = new RealmInstances();
        Realm r = realmInstances.getRealm(activity);
        RealmResults<FilterHeader> results = r.f(FilterHeader.class).g();
        Globals globals = Globals.getInstance();
        boolean isDownloading = globals.isDownloadingMaps();
        // With zero FilterHeader results or a download in progress there is no filter data to
        // show; otherwise a trail reload is flagged in Globals before the screen starts with
        // request code 4000.
        if ((results.size() > 0) && (!isDownloading)) {
            globals.setTrailReloadNeeded(true);
            Intent intent = new Intent(activity, SelectorFilter.class);
            activity.startActivityForResult(intent, 4000);
        }
        // The realm is closed on both paths, after the result count has been read.
        r.close();
    }
}
