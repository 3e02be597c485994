package com.ellelor.hsa_library;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A tap on a trail pin of the selector map: the pin becomes the selected one, and the map goes on
 * to show its label (returning false keeps the map's own handling).
 */
class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    final TrailSelectorFragment fragment;

    MarkerClickListener(TrailSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean a(Marker marker) {
        // This is overwritten on every pin tap and is never cleared here.
        fragment.selectedMarker = marker;
        return false;
    }
}
