/*
 * Dialog click listener whose onClick does nothing, so a button given it only closes the dialog.
 */
package com.ellelor.hsa_library.utils;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final DataSyncManager owner;

    NoOpClickListener(DataSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {

    }
}
