// Stand-in for android-maps-extensions' PolylineOptions.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;
    float width = 10f, zIndex;
    boolean visible = true;

    /** addAll */
    public PolylineOptions addAll(List<LatLng> points) {
        this.points.addAll(points);
        return this;
    }

    /** color */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** width */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /** visible */
    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** zIndex */
    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
