// Stand-in for android-maps-extensions' GoogleMap (obfuscated d.b.j_2) over the stand-in map view: markers,
// polylines, tile overlays and clustering settings are kept; clicks, info windows, camera changes and
// snapshots reach the listeners set. Which of m/o is the click and which the long click is not known from
// the callers: m (b) is taken as the click, o (c) as the long click.
package d.b;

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

public class j_2 implements MapView.Host {
    /** InfoWindowAdapter: a = getInfoWindow, b = getInfoContents. */
    public interface b_2 {
        View a(q marker);

        View b(q marker);
    }

    /** OnMarkerClickListener */
    public interface d_2 {
        boolean a(q marker);
    }

    /** OnCameraChangeListener */
    public interface j_3 {
        void a(CameraPosition position);
    }

    /** OnMapClickListener */
    public interface m {
        void b(LatLng point);
    }

    /** OnMapLongClickListener */
    public interface o {
        void c(LatLng point);
    }

    /** OnInfoWindowClickListener */
    public interface p {
        void a(q marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public final MapView view;
    public final List<z> tileOverlays = new ArrayList<>();
    public h_2 clustering;
    private final UiSettings uiSettings = new UiSettings();
    private b_2 infoWindowAdapter;
    private d_2 markerClickListener;
    private j_3 cameraChangeListener;
    private m clickListener;
    private o longClickListener;
    private p infoWindowClickListener;

    public j_2(MapView view) {
        this.view = view;
        view.host = this;
    }

    /** addPolyline */
    public v a(w options) {
        return view.add(new v(view, options));
    }

    /** addMarker */
    public q a(r options) {
        return view.add(new q(view, options));
    }

    /** addTileOverlay */
    public z a(A options) {
        z overlay = new z(this, options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** setClustering */
    public void a(h_2 settings) {
        clustering = settings;
    }

    /** animateCamera, here without the animation */
    public void a(CameraUpdate update) {
        view.move(update);
    }

    /** moveCamera */
    public void b(CameraUpdate update) {
        view.move(update);
    }

    /** snapshot: the view as drawn, handed over on the main thread. */
    public void a(SnapshotReadyCallback callback) {
        Bitmap snapshot = view.snapshot();
        new Handler(Looper.getMainLooper()).post(() -> callback.onSnapshotReady(snapshot));
    }

    public void a(b_2 adapter) {
        infoWindowAdapter = adapter;
    }

    public void a(d_2 listener) {
        markerClickListener = listener;
    }

    public void a(j_3 listener) {
        cameraChangeListener = listener;
    }

    public void a(m listener) {
        clickListener = listener;
    }

    public void a(o listener) {
        longClickListener = listener;
    }

    public void a(p listener) {
        infoWindowClickListener = listener;
    }

    /** getMarkerShowingInfoWindow */
    public q da() {
        return (q) view.getMarkerShowingInfoWindow();
    }

    /** setMapType */
    public void e(int type) {
        view.mapType = type;
    }

    /** setMyLocationEnabled: the stand-in draws no location dot. */
    public void g(boolean enabled) {
    }

    /** getCameraPosition */
    public CameraPosition F() {
        return view.getCameraPosition();
    }

    /** getUiSettings */
    public UiSettings P() {
        return uiSettings;
    }

    /** getProjection */
    public Projection m() {
        return view.getProjection();
    }

    public Projection getProjection() {
        return m();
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
        return markerClickListener != null && markerClickListener.a((q) marker);
    }

    @Override
    public View infoWindow(Marker marker) {
        if (infoWindowAdapter == null) return null;
        View window = infoWindowAdapter.a((q) marker);
        return window != null ? window : infoWindowAdapter.b((q) marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.a((q) marker);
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
