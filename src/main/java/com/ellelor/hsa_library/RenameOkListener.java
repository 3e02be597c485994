/*
 * Confirms a route rename using the text typed into the dialog.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameOkListener implements DialogInterface.OnClickListener {

    final RouteMapFragment fragment;
    final EditText editText;
    final String oldName;
    final String newName;

    RenameOkListener(RouteMapFragment fragment, EditText editText, String oldName, String newName) {
        this.fragment = fragment;
        this.editText = editText;
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name is trimmed before use, so surrounding spaces never reach the route manager.
        String value = editText.getText().toString().trim();
        // When renameRoute returns false, the duplicate-name alert opens with action "rename", and
        // its OK leads back to the rename dialog; otherwise RenameRouteTask runs with the old name
        // and the trimmed new one.
        if (!fragment.routeManager.renameRoute(oldName, value)) {

            fragment.showDuplicateNameDialog("rename", newName, oldName);
        } else {
            fragment.new RenameRouteTask(oldName, value)
                    .execute();
        }
    }
}
