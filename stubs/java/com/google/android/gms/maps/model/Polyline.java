// Stand-in for Google Maps' Polyline: points, colour, width, z-index and visibility that the stand-in map
// view keeps and draws.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    protected final MapView map;
    public final List<LatLng> points = new ArrayList<>();
    public int color = 0xff000000;
    public float width = 10f, zIndex;
    public boolean visible = true;

    public Polyline(MapView map) {
        this.map = map;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        map.invalidate();
    }

    public void remove() {
        map.remove(this);
    }
}
