/*
 * Saves a new route under the name typed in the dialog, unless that name is already in use.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

class RouteNameOkListener implements DialogInterface.OnClickListener {

    final RouteMapFragment fragment;
    final EditText editText;

    RouteNameOkListener(RouteMapFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        String value = editText.getText().toString().trim();

        // routeExists sets routeNamed first; the loop below can only set it to true, never back to
        // false.
        this.fragment.routeNamed = this.fragment.routeManager.routeExists(value,
                TrailPurchaseHelper.getIosTrailName(this.fragment.g(), AppDefaults.Constants.mapKey));

        String[] names = this.fragment.routeManager.getRouteNames();

        // Names match regardless of case, so "Loop" clashes with an existing "loop".
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(value)) {
                this.fragment.showDuplicateNameDialog("new", null, null);
                this.fragment.routeNamed = true;
            }
        }

        // Only a name that passed both checks reaches SaveRouteTask, which gets the trimmed value.
        if (!this.fragment.routeNamed) {
            this.fragment.new SaveRouteTask(value).execute();
        }
    }
}
