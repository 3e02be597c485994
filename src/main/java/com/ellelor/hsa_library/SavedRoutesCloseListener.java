/*
 * Dialog click listener that dismisses the dialog whatever button was pressed. The SavedRoutesItem
 * it holds is never read here.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class SavedRoutesCloseListener implements DialogInterface.OnClickListener {
    final RouteMapFragment.SavedRoutesItem parent;
    SavedRoutesCloseListener(RouteMapFragment.SavedRoutesItem p)
    {
        this.parent = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
