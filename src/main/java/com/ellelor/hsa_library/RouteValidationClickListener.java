/*
 * Guards route saving: with at least two pins it opens the name dialog, otherwise an alert says
 * that two route points are needed.
 */
package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.view.View;

class RouteValidationClickListener implements View.OnClickListener {
    final RouteMapFragment fragment;

    RouteValidationClickListener(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // A count above 1 is required, so a single pin or no pins shows the alert.
        if (fragment.routeManager.getPinCount() > 1) {
            fragment.showRouteNameDialog();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.g());
            builder.setTitle(R.string.route_incomplete);
            builder.setMessage(R.string.you_must_add_at_least_two_route_points);
            builder.setPositiveButton(R.string.ok, new DismissDialogListener2(this));
            builder.show();
        }
    }
}
