/*
 * Permanently dismisses the map-download notice on the route map. It stores false in the private
 * prefs under a key built from the current map key, then hides the notice layout at once.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

class MapDownloadNoticeHideListener implements View.OnClickListener {
    final RouteMapFragment owner;
    final LinearLayout layout;

    MapDownloadNoticeHideListener(RouteMapFragment routeMapFragment, LinearLayout linearLayout) {
        owner = routeMapFragment;
        layout = linearLayout;
    }

    @Override
    public void onClick(View theButton) {
        String prefsName = owner.getActivity().getString(AppResources.StringRes.prefs);
        SharedPreferences.Editor editor =
                owner.getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        //Update shared prefs
        editor.putBoolean("show_mapdownload_" + AppDefaults.Constants.mapKey, false);
        editor.commit();
        layout.setVisibility(View.GONE);
    }
}
