/*
 * Acknowledges the duplicate-route-name alert by reopening the dialog that caused the clash, so
 * the user can pick another name.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;

class DuplicateNameOkListener implements DialogInterface.OnClickListener {

    final RouteMapFragment fragment;
    final String action;
    final String name;
    final String newName;

    DuplicateNameOkListener(RouteMapFragment fragment, String action, String name, String newName) {
        this.fragment = fragment;
        this.action = action;
        this.name = name;
        this.newName = newName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // "rename" reopens the rename dialog with the stored names, "new" reopens the new-route
        // name dialog, and any other action closes the alert without reopening anything.
        if (action.equals("rename")) {
            fragment.showRenameDialog(name, newName);
        } else if (action.equals("new")) {
            fragment.showRouteNameDialog();
        }
    }
}
