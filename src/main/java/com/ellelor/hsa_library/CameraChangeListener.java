package com.ellelor.hsa_library;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Keeps the camera zoom that the fragment stores on pause, and redraws the scale bar for it.
 */
class CameraChangeListener implements com.androidmapsextensions.GoogleMap.OnCameraChangeListener {
    final RouteMapFragment fragment;

    CameraChangeListener(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(CameraPosition position) {
        // Stored on every camera move, so the value saved on pause is the last zoom seen.
        fragment.savedZoom = position.zoom;
        // The scale bar may not exist yet.
        if (fragment.scaleBar != null)
            fragment.scaleBar.invalidate();
    }
}
