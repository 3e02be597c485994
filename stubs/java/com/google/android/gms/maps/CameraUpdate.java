// Stand-in for Google Maps' CameraUpdate: a camera move that the stand-in map view applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    CameraPosition apply(MapView view) {
        if (bounds == null)
            return new CameraPosition(target != null ? target : view.target, Float.isNaN(zoom) ? view.zoom : zoom);
        // The largest zoom at which the bounds fit in the given size less the padding, centred on them.
        double west = Projection.worldX(bounds.southwest), north = Projection.worldY(bounds.northeast);
        double spanX = Projection.worldX(bounds.northeast) - west, spanY = Projection.worldY(bounds.southwest) - north;
        if (spanX < 0) spanX += 1;
        float density = view.getResources().getDisplayMetrics().density;
        double fit = Math.min((width - 2.0 * padding) / Math.max(spanX, 1e-9),
                (height - 2.0 * padding) / Math.max(spanY, 1e-9)) / Projection.worldSize(0, density);
        double x = west + spanX / 2;
        return new CameraPosition(Projection.fromWorld(x > 1 ? x - 1 : x, north + spanY / 2),
                (float) (Math.log(fit) / Math.log(2)));
    }
}
