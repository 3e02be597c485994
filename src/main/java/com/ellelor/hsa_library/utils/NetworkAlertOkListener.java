/*
 * Click listener for the OK button of GroupFetchCallback's no-connection alert. Any click reports
 * failure, false, to the sync manager's loadListener.
 */
package com.ellelor.hsa_library.utils;

import android.content.DialogInterface;

class NetworkAlertOkListener implements DialogInterface.OnClickListener {

    final GroupFetchCallback owner;

    NetworkAlertOkListener(GroupFetchCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        // The button index is ignored, so any click reports false.
        owner.owner.loadListener.onResult(false);
    }
}
