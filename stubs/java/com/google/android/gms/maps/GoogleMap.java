// Stand-in for Google Maps' GoogleMap: adds markers to the stand-in map view, moves its
// camera, and hands its marker, info-window and camera events to the listeners set.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap implements MapView.Host {
    /** OnCameraIdleListener */
    public interface OnCameraIdleListener {
        void t();
    }

    /** OnInfoWindowClickListener */
    public interface OnInfoWindowClickListener {
        void a(Marker marker);
    }

    /** OnMarkerClickListener */
    public interface OnMarkerClickListener {
        boolean a(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** getInfoContents */
        View getInfoContents(Marker marker);

        /** getInfoWindow */
        View getInfoWindow(Marker marker);
    }

    public final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraIdleListener cameraIdleListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    public GoogleMap(MapView view) {
        this.view = view;
        view.host = this;
    }

    /** getUiSettings */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** setMyLocationEnabled: the stand-in draws no location dot. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        return view.add(new Marker(view, options));
    }

    /** moveCamera */
    public void moveCamera(CameraUpdate update) {
        view.move(update);
    }

    /** animateCamera, here without the animation */
    public void animateCamera(CameraUpdate update) {
        view.move(update);
    }

    /** getCameraPosition */
    public CameraPosition getCameraPosition() {
        return view.getCameraPosition();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.a(marker);
    }

    @Override
    public View infoWindow(Marker marker) {
        if (infoWindowAdapter == null) return null;
        View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.a(marker);
    }

    @Override
    public void onMapClick(LatLng point, boolean longPress) {
    }

    @Override
    public void onCameraChange() {
        if (cameraIdleListener != null) cameraIdleListener.t();
    }
}
