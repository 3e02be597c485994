/*
 * Reacts to shared-preference changes for the main activity by refreshing the pager tab that a key
 * affects or, for the map key, updating the route map's tile overlay. Pager fragments are found by
 * the tag that the FragmentPagerAdapter switcher gives them, built from the pager id and the page
 * index, so the map is page 0.
 */
package com.ellelor.hsa_library;

import android.content.Intent;
import android.content.SharedPreferences;

class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final MainActivity activity;

	SettingsChangeListener(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {
		android.support.v4.app.FragmentManager fragMan = activity.getSupportFragmentManager();
		// Either lookup returns null when that page's fragment has not been created yet.
		RouteMapFragment mapFrag = (RouteMapFragment) fragMan.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		ChartFragment chartFrag = (ChartFragment) fragMan.findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		switch (key) {
			case "PREF_UNITS":
				activity.refreshTab(0);
				break;
			case "PREF_DIRECTION":

				activity.refreshTab(1);
				break;
			case "PREF_MAPS":
				if (mapFrag != null) {
					String prefix = activity.getString(R.string.prefs);
					SharedPreferences prefs = activity.getSharedPreferences(
							prefix, 0);

					String mapType = prefs.getString("PREF_MAPS_" + AppDefaults.Constants.mapKey, "1");
					// Values -1 to -4 are passed as a TOPO_TYPE extra. The overlay is dropped, and
					// in night mode the tile loader starts when that type is not yet downloaded.
					// Any other value drops the overlay and reapplies the map type.
					if (mapType.equals("-1") || mapType.equals("-2") || mapType.equals("-3") || mapType.equals("-4")) {
						mapFrag.removeTileOverlay();

						if (Globals.getInstance().isNightMode()) {
							if (!MainActivity.locationStore.hasDownloadedMaps(activity, mapType)) {
								Intent dlMaps = new Intent();
								dlMaps.setClass(activity, TileLoader.class);
								dlMaps.putExtra("TOPO_TYPE", mapType);
								activity.startActivity(dlMaps);
							}
						}

					} else {
						mapFrag.removeTileOverlay();
						mapFrag.applyMapType();
					}
				}
				// Runs for every map change, even when no map fragment exists.
				MainActivity.globals.setNightMode(false);
				break;
			case "PREF_COLORBLIND":
				activity.refreshTab(3);
				break;
		}

	}
}
