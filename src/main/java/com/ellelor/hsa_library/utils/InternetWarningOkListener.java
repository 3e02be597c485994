/*
 * Click listener for the OK button of GroupFetchCallback's download-problem alert, shown while
 * online. Any click reports false to loadListener.
 */
package com.ellelor.hsa_library.utils;

import android.content.DialogInterface;

class InternetWarningOkListener implements DialogInterface.OnClickListener {

    final GroupFetchCallback owner;

    InternetWarningOkListener(GroupFetchCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        // Reaches loadListener through the group callback's DataSyncManager, so that manager must
        // have its listener set.
        owner.owner.loadListener.onResult(false);
    }
}
