// Stand-in for android-maps-extensions' GoogleMap over the stand-in map view: markers,
// polylines, tile overlays and clustering settings are kept; clicks, info windows, camera changes and
// snapshots reach the listeners set. Which of m/o is the click and which the long click is not known from
// the callers: m (b) is taken as the click, o (c) as the long click.
package com.androidmapsextensions;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements MapView.Host {
    /** InfoWindowAdapter: a = getInfoWindow, b = getInfoContents. */
    public interface InfoWindowAdapter {
        View a(com.androidmapsextensions.Marker marker);

        View b(com.androidmapsextensions.Marker marker);
    }

    /** OnMarkerClickListener */
    public interface OnMarkerClickListener {
        boolean a(com.androidmapsextensions.Marker marker);
    }

    /** OnCameraChangeListener */
    public interface OnCameraChangeListener {
        void a(CameraPosition position);
    }

    /** OnMapClickListener */
    public interface OnMapClickListener {
        void b(LatLng point);
    }

    /** OnMapLongClickListener */
    public interface OnMapLongClickListener {
        void c(LatLng point);
    }

    /** OnInfoWindowClickListener */
    public interface OnInfoWindowClickListener {
        void a(com.androidmapsextensions.Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public final MapView view;
    public final List<TileOverlay> tileOverlays = new ArrayList<>();
    public ClusteringSettings clustering;
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener clickListener;
    private OnMapLongClickListener longClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    public GoogleMap(MapView view) {
        this.view = view;
        view.host = this;
    }

    /** addPolyline */
    public Polyline addPolyline(PolylineOptions options) {
        return view.add(new Polyline(view, options));
    }

    /** addMarker */
    public com.androidmapsextensions.Marker addMarker(MarkerOptions options) {
        return view.add(new com.androidmapsextensions.Marker(view, options));
    }

    /** addTileOverlay */
    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** setClustering */
    public void setClustering(ClusteringSettings settings) {
        clustering = settings;
    }

    /** animateCamera, here without the animation */
    public void animateCamera(CameraUpdate update) {
        view.move(update);
    }

    /** moveCamera */
    public void moveCamera(CameraUpdate update) {
        view.move(update);
    }

    /** snapshot: the view as drawn, handed over on the main thread. */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap snapshot = view.snapshot();
        new Handler(Looper.getMainLooper()).post(() -> callback.onSnapshotReady(snapshot));
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** getMarkerShowingInfoWindow */
    public com.androidmapsextensions.Marker getMarkerShowingInfoWindow() {
        return (com.androidmapsextensions.Marker) view.getMarkerShowingInfoWindow();
    }

    /** setMapType */
    public void setMapType(int type) {
        view.mapType = type;
    }

    /** setMyLocationEnabled: the stand-in draws no location dot. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** getCameraPosition */
    public CameraPosition getCameraPosition() {
        return view.getCameraPosition();
    }

    /** getUiSettings */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** getProjection */
    public Projection getProjection() {
        return view.getProjection();
    }

    public Projection getProjection() {
        return getProjection();
    }

    public MapView getMapView() {
        return view;
    }

    public void clear() {
        view.clear();
        tileOverlays.clear();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.a((com.androidmapsextensions.Marker) marker);
    }

    @Override
    public View infoWindow(Marker marker) {
        if (infoWindowAdapter == null) return null;
        View window = infoWindowAdapter.a((com.androidmapsextensions.Marker) marker);
        return window != null ? window : infoWindowAdapter.b((com.androidmapsextensions.Marker) marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.a((com.androidmapsextensions.Marker) marker);
    }

    @Override
    public void onMapClick(LatLng point, boolean longPress) {
        if (longPress && longClickListener != null) longClickListener.c(point);
        if (!longPress && clickListener != null) clickListener.b(point);
    }

    @Override
    public void onCameraChange() {
        if (cameraChangeListener != null) cameraChangeListener.a(view.getCameraPosition());
    }
}
