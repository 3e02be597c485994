/*
 * Opens the map preferences screen from the route map and passes it the map type saved for the
 * current mapKey, so that screen can show it.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class MapPrefsClickListener implements View.OnClickListener {
    final RouteMapFragment fragment;

    MapPrefsClickListener(RouteMapFragment parent) {
        fragment = parent;
    }

    @Override
    public void onClick(View view) {
        String PREFS_NAME = fragment.g().getString(AppResources.StringRes.prefs);
        SharedPreferences sp = fragment.g()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // For example, mapKey "abc" reads "PREF_MAPS_abc"; when no value is saved, the extra
        // carries "1".
        String favoritePref = sp.getString("PREF_MAPS_" +
                AppDefaults.Constants.mapKey, "1");
        Intent intent = new Intent(fragment.g(), PreferencesActivityHC.class);
        intent.putExtra("OPEN_MAPSPREF",true);
        intent.putExtra("TOPO_TYPE", favoritePref);
        intent.putExtra("OPEN_FROM_MAP", true);
        // Request code 1 lets the fragment tell this result apart from others it starts.
        fragment.startActivityForResult(intent, 1);
    }
}
