/*
 * Implements GoogleMap.OnCameraIdleListener for the trail selector screen, and its one method
 * records where the map came to rest. It turns auto-advance off in Globals and copies the camera
 * zoom into the fragment's defaultZoom. It then saves the camera target through GeoHelper under
 * "route_selector_screen" and writes the zoom straight into the app's private preferences.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

class CameraIdleListener implements com.google.android.gms.maps.GoogleMap.OnCameraIdleListener {
    final TrailSelectorFragment fragment;
    CameraIdleListener(TrailSelectorFragment trailSelectorFragment) {
        fragment = trailSelectorFragment;
    }
    @Override
    public void t() {
        Globals.getInstance().setAutoAdvance(false);
        CameraPosition cp = fragment.googleMap.getCameraPosition();
        fragment.defaultZoom = cp.zoom;
        LatLng target = fragment.googleMap.getCameraPosition().target;
        double zoomMapLatitude = target.latitude;
        double zoomMapLongitude = target.longitude;
        String PREFS = fragment.g().getString(AppResources.StringResources.prefs);
        SharedPreferences preferences = fragment.g().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        GeoHelper tracker = new GeoHelper();
        tracker.saveMapPosition(
                fragment.g(),
                "route_selector_screen",
                zoomMapLatitude,
                zoomMapLongitude);
        // The zoom goes under "f_zoom_level_route_selector_screen" in the preferences file named
        // by the prefs string, next to the position saved through GeoHelper. Any reader must use
        // this exact key, and apply() does the disk write in the background.
        SharedPreferences.Editor SPRef = preferences.edit();
        SPRef.putFloat("f_zoom_level_route_selector_screen", fragment.defaultZoom);
        SPRef.apply();
    }
}
