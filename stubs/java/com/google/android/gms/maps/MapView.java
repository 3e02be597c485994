// Stand-in for Google Maps' map view. The map is a renderer, so this is a plain view that keeps the markers,
// polylines and camera the code sets, draws lines and markers on a plain background (no tiles), shows info
// windows as child views, and hands taps, long presses and drags to the map object that hosts it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {
    /** What the map object hosting this view does with the user's gestures. */
    public interface Host {
        /** True when the click is handled; else the camera centres on the marker and shows its window. */
        boolean onMarkerClick(Marker marker);

        /** The info window view, or null for the default one. */
        View infoWindow(Marker marker);

        void onInfoWindowClick(Marker marker);

        void onMapClick(LatLng point, boolean longPress);

        void onCameraChange();
    }

    public Host host;
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public int mapType = 1;
    LatLng target = new LatLng(0, 0);
    float zoom = 2f;
    private Marker infoWindowMarker;
    private View infoWindow;
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(0xffe8e4d8);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY(), false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                tap(e.getX(), e.getY(), true);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Only one-finger drags pan the map here, with no fling, pinch or double-tap zoom,
                // unlike Google Maps.
                moveTo(getProjection().fromScreenLocation(
                        new Point(getWidth() / 2 + (int) dx, getHeight() / 2 + (int) dy)), zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, getWidth(), getHeight(), getResources().getDisplayMetrics().density);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void move(CameraUpdate update) {
        CameraPosition position = update.apply(this);
        moveTo(position.target, position.zoom);
    }

    void moveTo(LatLng newTarget, float newZoom) {
        target = newTarget;
        zoom = Math.max(2f, Math.min(21f, newZoom));
        placeInfoWindow();
        invalidate();
        // This is posted after every move, so a drag fires the host's camera change once per
        // scroll step, unlike Google Maps, whose idle listener fires once the camera stops.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (host != null) host.onCameraChange();
        });
    }

    public <M extends Marker> M add(M marker) {
        markers.add(marker);
        invalidate();
        return marker;
    }

    public <L extends Polyline> L add(L line) {
        polylines.add(line);
        invalidate();
        return line;
    }

    public void remove(Object item) {
        if (item == infoWindowMarker) hideInfoWindow();
        markers.remove(item);
        polylines.remove(item);
        invalidate();
    }

    public void clear() {
        hideInfoWindow();
        markers.clear();
        polylines.clear();
        invalidate();
    }

    void tap(float x, float y, boolean longPress) {
        for (int i = markers.size() - 1; i >= 0 && !longPress; i--) {
            Marker marker = markers.get(i);
            if (bounds(marker, getProjection()).contains((int) x, (int) y)) {
                if (host == null || !host.onMarkerClick(marker)) {
                    moveTo(marker.getPosition(), zoom);
                    showInfoWindow(marker);
                }
                return;
            }
        }
        hideInfoWindow();
        if (host != null) host.onMapClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)), longPress);
    }

    public void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View view = host == null ? null : host.infoWindow(marker);
        if (view == null) {
            if (marker.getTitle() == null) return;
            TextView text = new TextView(getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setBackgroundColor(0xffffffff);
            text.setTextColor(0xff000000);
            view = text;
        }
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        // The window stays a live child view, so its own buttons and later changes work, unlike
        // Google Maps, which draws the window as an image and reports only clicks on the whole
        // window.
        view.setOnClickListener(v -> {
            if (host != null) host.onInfoWindowClick(marker);
        });
        infoWindowMarker = marker;
        infoWindow = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    public void hideInfoWindow() {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = null;
        infoWindowMarker = null;
    }

    public Marker getMarkerShowingInfoWindow() {
        return infoWindowMarker;
    }

    private void placeInfoWindow() {
        if (infoWindow == null) return;
        infoWindow.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        Rect marker = bounds(infoWindowMarker, getProjection());
        LayoutParams params = (LayoutParams) infoWindow.getLayoutParams();
        params.leftMargin = marker.centerX() - infoWindow.getMeasuredWidth() / 2;
        params.topMargin = marker.top - infoWindow.getMeasuredHeight();
        infoWindow.setLayoutParams(params);
    }

    private Drawable icon(Marker marker) {
        return marker.getIcon() == null ? null : marker.getIcon().toDrawable(getContext());
    }

    /** The marker's image on screen, placed by its anchor; 24 dp when it has no image. */
    private Rect bounds(Marker marker, Projection projection) {
        Drawable icon = icon(marker);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : size;
        int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : size;
        Point p = projection.toScreenLocation(marker.getPosition());
        int left = p.x - (int) (marker.getAnchor()[0] * w), top = p.y - (int) (marker.getAnchor()[1] * h);
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Projection projection = getProjection();
        List<Polyline> lines = new ArrayList<>(polylines);
        lines.sort(Comparator.comparingDouble(line -> line.zIndex));
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : lines) {
            if (!line.visible || line.points.isEmpty()) continue;
            Path path = new Path();
            for (int i = 0; i < line.points.size(); i++) {
                Point p = projection.toScreenLocation(line.points.get(i));
                if (i == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffd32f2f);
        // Markers are drawn in the order they were added, and no z-index is read, unlike Google
        // Maps, which stacks markers by z-index.
        for (Marker marker : markers) {
            Rect r = bounds(marker, projection);
            Drawable icon = icon(marker);
            if (icon == null) {
                canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2f, paint);
            } else {
                icon.setBounds(r);
                icon.draw(canvas);
            }
        }
    }

    /** The view as drawn now. */
    public Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
